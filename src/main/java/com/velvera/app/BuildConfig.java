package com.velvera.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jinqiu01.livetv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ajqtv01";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.6";
  public static final String channel = "801";
  public static final String keyDomain = "com.jq.live";
  public static final String umeng = "YOUR_UMENG_APP_KEY";
  public static final String apiVersion = "1";
  public static final String leboId = "YOUR_LEBO_APP_ID";
  public static final String leboSecret = "YOUR_LEBO_APP_SECRET";
}
