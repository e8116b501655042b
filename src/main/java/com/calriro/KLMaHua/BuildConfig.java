package com.calriro.KLMaHua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.calriro.KLMaHua";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "company_lchr";
  public static final int VERSION_CODE = 311;
  public static final String VERSION_NAME = "3.1.1-relase";
}
