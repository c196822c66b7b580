package care.shp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "care.shp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 331140105;
  public static final String VERSION_NAME = "1.0.4";
}
