package com.calrizo.maquillage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calrizo.maquillage";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mumayi";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "3.0.3";
}
