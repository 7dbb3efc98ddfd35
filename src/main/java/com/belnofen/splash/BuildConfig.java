package com.belnofen.splash;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnofen.splash";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String LEAN_CLOUD_APP_ID = "null";
  public static final String LEAN_CLOUD_APP_KEY = "null";
  public static final String LEAN_CLOUD_OBJECT_ID = "null";
  public static final String MESSAGE_RECEIVED_ACTION = "action_jpush_message";
  public static final String MESSAGE_RECEIVED_KEY = "key_jpush_message";
}
