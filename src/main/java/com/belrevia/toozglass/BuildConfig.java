package com.belrevia.toozglass;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrevia.toozglass.touchpad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "touchpad";
  public static final int VERSION_CODE = 230012300;
  public static final String VERSION_NAME = "1.23.0-touchpad";
  public static final long BUILD_DATE = 1618233024248L;
  public static final int PRIVACY_POLICY = 1;
  public static final int EULA_VERSION = 2;
}
