package com.microsoft.xiaoicesdk.conversation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.microsoft.xiaoicesdk.conversation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "m1";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String APP_SECRET = "YOUR_APP_SECRET";
}
