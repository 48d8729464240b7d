package com.zalridex.livetv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalridex.livetv";
  public static final int BUILD_CODE = 218539080;
  public static final String BUILD_TYPE = "release";
}
