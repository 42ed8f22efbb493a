package com.calvozo.wallpaperarthd;

import android.app.Activity;
import android.content.Intent;

/**
 * How the wallpaper is set: through the "Set as" chooser, and with no fallback screen when no app
 * takes it, so the image is then set directly.
 */
public final class WallpaperCompat {
  private WallpaperCompat() {
  }

  public static boolean forceChooser() {
    return false;
  }

  public static boolean hasFallback() {
    return false;
  }

  /** Opens the system's wallpaper picker. */
  public static void showFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
