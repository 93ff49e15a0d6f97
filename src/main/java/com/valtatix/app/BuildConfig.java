package com.valtatix.app;

/**
 * Registro autogenerado de configuración de compilación.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.valtatix.app";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 4;

  public static final String VERSION_NAME = "2.0.1";
}
