package com.brirevan.payapi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirevan.payapi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GIT_BRANCH = "feature/wq_payapi";
  public static final String GIT_COMMIT = "a231196";
  public static final String GIT_DESCRIBE = "v1.0.1-AuthApi-5-ga231196";
  public static final String BUILD_SOURCE = "Local";
  public static final String GIT_COMMIT_COUNT = "0";
}
