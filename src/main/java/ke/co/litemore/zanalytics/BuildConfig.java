package ke.co.litemore.zanalytics;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ke.co.litemore.zanalytics";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 150004105;
  public static final String VERSION_NAME = "4.1.05";
  public static final boolean DEBUG = false;
}
