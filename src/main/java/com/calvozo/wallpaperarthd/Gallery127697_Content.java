/*
 * Shows one photo from the app's assets full size. The base class's onCreate runs first and calls
 * setContentView(), so the photo view exists before it is looked up. onCreate then takes the
 * position the caller put under "index_position", picks that name from the photo-file array and
 * decodes the asset into the photo view. The other overrides feed the base class: the toolbar
 * stays shown, and the up arrow appears only when a class named in activity_000_classes, other
 * than this one, can be loaded.
 */
package com.calvozo.wallpaperarthd;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo detail activity showing one gallery image full size.
 */
public class Gallery127697_Content extends AndromoActivity {
  private static AndromoActivity.ParentHelper andromoHelper = new AndromoActivity.ParentHelper();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no extra the position defaults to 0, so the first photo is shown.
    var photoFiles = getResources().getStringArray(R.array.Gallery127697_photo_files);
    // This prefix must match the one in Gallery127697.getAssetPath.
    var imageFileName = "Gallery127697/gallery_742801_578290_127697/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
    try (InputStream in = getAssets().open(imageFileName)) {
      ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void setContentView() {
    this.setContentView(R.layout.photo_content_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return andromoHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Content";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery127697_activity_title);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
}
