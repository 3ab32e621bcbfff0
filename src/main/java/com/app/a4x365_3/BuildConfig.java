package com.app.a4x365_3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.app.a4x365_3";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2024;
  public static final String VERSION_NAME = "24.08";
}
