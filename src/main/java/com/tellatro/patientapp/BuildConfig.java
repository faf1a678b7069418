package com.tellatro.patientapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tellatro.patientapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.0.0";
  public static final int VERSION_CODE = 70000;
}
