package com.evvetor.monsterkingdom2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvetor.monsterkingdom2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armeabi-v7a";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.4.1";
}
