package com.fenbebex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenbebex.app.fashion";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "satelite_fashion";
  public static final int VERSION_CODE = 151;
  public static final String VERSION_NAME = "1.151";
}
