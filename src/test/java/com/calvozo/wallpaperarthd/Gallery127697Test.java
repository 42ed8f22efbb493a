package com.calvozo.wallpaperarthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Gallery127697Test {
  /** The placeholder assets' colours, in the arrays' order. */
  private static final int[] COLOURS = {Color.rgb(220, 40, 40), Color.rgb(40, 170, 60), Color.rgb(40, 80, 220)};

  private final Context context = RuntimeEnvironment.getApplication();

  /** Starts the launcher activity named by the manifest and waits for its thumbnails. */
  private Gallery127697 launch() throws Exception {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Gallery127697 gallery = (Gallery127697) Robolectric.buildActivity(launcher, intent).setup().get();
    for (int i = 0; i < 500 && thumbnail(gallery, 2).getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return gallery;
  }

  private static ImageView thumbnail(Gallery127697 gallery, int position) {
    return gallery.recyclerView.getChildAt(position).findViewById(R.id.thumbnail);
  }

  private static void assertColour(int expected, Bitmap bitmap) {
    int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
    assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12);
    assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 12);
    assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
  }

  @Test
  public void openShowsTitleAndOneThumbnailPerPhoto() throws Exception {
    Gallery127697 gallery = launch();
    ActionBar actionBar = gallery.getSupportActionBar();
    assertEquals(context.getString(R.string.Gallery127697_activity_title), actionBar.getTitle());
    assertTrue(actionBar.isShowing());
    assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    RecyclerView grid = gallery.recyclerView;
    assertEquals(context.getResources().getStringArray(R.array.Gallery127697_photo_index_files).length, grid.getChildCount());
    for (int i = 0; i < COLOURS.length; i++) {
      assertColour(COLOURS[i], ((BitmapDrawable) thumbnail(gallery, i).getDrawable()).getBitmap());
    }
  }

  @Test
  public void tapShowsThePhotoAndUpLeadsBack() throws Exception {
    Gallery127697 gallery = launch();
    gallery.recyclerView.getChildAt(1).performClick();
    Intent started = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery127697_Content.class.getName(), started.getComponent().getClassName());
    assertEquals(1, started.getIntExtra("index_position", -1));

    Gallery127697_Content content = Robolectric.buildActivity(Gallery127697_Content.class, started).setup().get();
    assertColour(COLOURS[1], ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap());
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
    assertEquals(Gallery127697.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
  }
}
