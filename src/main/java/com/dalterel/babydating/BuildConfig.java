package com.dalterel.babydating;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.com.babydating";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "1.6.7";
    public static final String END_POINT = "https://api.example/";
    public static final String SCHEME = "https";
}
