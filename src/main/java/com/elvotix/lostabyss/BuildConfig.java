package com.elvotix.lostabyss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    // Fields from build type: release
    public static final String BUILD_TYPE = "release";
    // Field from default config.
    public static final String APPLICATION_ID = "com.elvotix.lostabyss";
    // Fields from default config.
    public static final int VERSION_CODE = 107;
    public static final String VERSION_NAME = "2.5.4";
}
