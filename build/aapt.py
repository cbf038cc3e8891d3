#!/usr/bin/env python3
"""Unpacks the AAR dependencies and compiles the app's resources with aapt.

Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has written the AAR
paths to target/aars-main.txt and target/aars-test.txt. Each AAR's classes go to target/classes
(test-only AARs to target/test-classes); aapt links src/main/res with every AAR's res and writes
R classes to target/generated-sources/r and the resource table to target/resources.ap_.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = sys.argv[1] if len(sys.argv) > 1 else 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# R classes that the sources hold by hand, so aapt must not write them again
HAND_WRITTEN_R = {'androidx.recyclerview'}


def read_paths(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, classes_dir):
    name = os.path.splitext(os.path.basename(aar))[0]
    out = os.path.join(TARGET, 'aar', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('.class'):
                        z.extract(entry, classes_dir)
    return out


def main():
    main_aars = read_paths('aars-main.txt')
    test_aars = [a for a in read_paths('aars-test.txt') if a not in main_aars]
    res_dirs, packages = [], []
    for aar in main_aars:
        out = unpack(aar, os.path.join(TARGET, 'classes'))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        r_txt = os.path.join(out, 'R.txt')
        manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0 and package not in HAND_WRITTEN_R:
            packages.append(package)
    for aar in test_aars:
        unpack(aar, os.path.join(TARGET, 'test-classes'))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)


if __name__ == '__main__':
    main()
