package com.brimemex.xxajh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brimemex.swordsman";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "internalGp";
  public static final String FLAVOR_region = "internal";
  public static final String FLAVOR_channel = "Gp";
  public static final String internalObb = "internal_obb";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.7";
  public static final int mainSize = 0x4B000000;
}
