package com.sydera.gimeiwallper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_MODE = false;
  public static final String APPLICATION_ID = "com.sydera.gimeiwallper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qh360";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.0";
}
