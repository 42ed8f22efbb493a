package com.calvozo.wallpaperarthd;

/**
 * The app's switch for the "set as wallpaper" action.
 */
public final class WallpaperSupport {
  private WallpaperSupport() {
  }

  public static boolean isDisabled() {
    return false;
  }
}
