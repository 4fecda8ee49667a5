package nz.rennotra.MobileEvents;

public final class BuildConfig {
  public static final String APPLICATION_ID = "nz.rennotra.thenorthface";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "northface";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.0";
  public static final boolean DEBUG = false;
}
