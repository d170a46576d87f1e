package com.garlatro.exigo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlatro.exigo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ExigoProd";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "1.2.67.0";
}
