package uni.UNIA1A07E5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNIA1A07E5";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 820;
  public static final String VERSION_NAME = "2.1.6";
}
