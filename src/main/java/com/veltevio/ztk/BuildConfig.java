package com.veltevio.ztk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sdhl.zgyj.huawei";
  public static final String BUILD_TYPE = "notMinify";
  public static final String FLAVOR = "yinghe_huawei";
  public static final int VERSION_CODE = 10016;
  public static final String VERSION_NAME = "1.00.16";
  public static final boolean NEED_LOAD_ACTIVITY = false;
}
