package com.amazon.wellness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "store";
  public static final String APPLICATION_ID = "com.amazon.healthtech.malibu";
  public static final int VERSION_CODE = 438322;
  public static final String VERSION_NAME = "1.0.363788.0-Store_438322";
  public static final String FLAVOR = "";
}
