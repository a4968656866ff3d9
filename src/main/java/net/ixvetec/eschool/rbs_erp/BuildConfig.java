package net.ixvetec.eschool.rbs_erp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.ixvetec.eschool.rbs_erp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1002200;
  public static final String VERSION_NAME = "1.0.22";
}
