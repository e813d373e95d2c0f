package com.zalritor.xiaogu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalritor.xiaogu.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu_teacher";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.3";
}
