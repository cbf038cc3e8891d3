/*
 * Screen that shows the app's name and the version name read from the package manager for its own
 * package.
 */
package com.startapp.quicksearchbox.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.startapp.quicksearchbox.QsActivity;
import com.startapp.quicksearchbox.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends QsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about);
        ((TextView) findViewById(R.id.name)).setText(R.string.app_name);
        String versionName;
        try {
            // Flags 0 ask for the basic PackageInfo only, which is enough for versionName.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed
            throw new AssertionError(e);
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.fmt_version, versionName));
    }
}
