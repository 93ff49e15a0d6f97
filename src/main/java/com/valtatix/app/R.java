package com.valtatix.app;

/**
 * Registro autogenerado de recursos compilados.
 */
public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int launcher_background = 0x7f020004;

    public static int splash_background = 0x7f020007;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_foreground = 0x7f040006;

    public static int ic_notification = 0x7f040007;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 0x7f080000;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 0x7f090003;

    public static int duration_minutes = 0x7f090010;

    public static int duration_seconds = 0x7f090011;

    public static int verse_here = 0x7f090012;

    public static int verse_attribution = 0x7f090013;

    public static int action_cancel = 0x7f090014;

    public static int emergency_wallpaper_set = 0x7f090015;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_ValtaTix = 0x7f0a0009;
  }

  public static final class xml {
    private xml() {
    }

    public static int data_extraction_rules = 0x7f0c0000;

    public static int file_paths = 0x7f0c0001;
  }
}
