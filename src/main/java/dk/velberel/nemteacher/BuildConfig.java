package dk.velberel.nemteacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dk.velberel.nemteacher.brk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brk";
  public static final int VERSION_CODE = 135;
  public static final String VERSION_NAME = "1.0.135-58f5c93";
}
