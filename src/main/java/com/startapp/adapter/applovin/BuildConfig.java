package com.startapp.adapter.applovin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.startapp.adapter.applovin";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.1.7";
}
