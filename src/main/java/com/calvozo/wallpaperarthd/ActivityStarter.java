/*
 * Starts an activity from the given one with the given intent, adding no flags or extras.
 */
package com.calvozo.wallpaperarthd;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityStarter {
  private ActivityStarter() {
  }

  public static void start(Activity activity, Intent intent) {
    activity.startActivity(intent);
  }
}
