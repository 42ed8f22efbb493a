package com.calvozo.wallpaperarthd;

import android.content.Context;

/**
 * Stand-in for the ad service's settings, which are not rebuilt here: no ad is configured.
 */
public final class AdSettings {
  private AdSettings() {
  }

  /** The configured ad's id, or -1 when there is none. */
  public static int getAdId(Context context) {
    return -1;
  }
}
