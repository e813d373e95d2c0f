package com.zalritor.xiaogu.teacher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalritor.xiaogu.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Tengxun";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2.1";
}
