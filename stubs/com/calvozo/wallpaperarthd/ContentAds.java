package com.calvozo.wallpaperarthd;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is configured, so the ad area
 * stays empty and hidden.
 */
public final class ContentAds {
  private ContentAds() {
  }

  public static void setup(Activity activity, LinearLayout adLayout) {
    if (adLayout != null) adLayout.setVisibility(View.GONE);
  }
}
