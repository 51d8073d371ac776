package net.renretix.tomato;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.renretix.tomato";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Xiaomi";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.3.6";
  public static final boolean ENABLE_LOG = false;
}
