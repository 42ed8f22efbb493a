/*
 * Loads one thumbnail off the main thread. doInBackground opens the asset by name and decodes it,
 * returning null when the asset can't be opened. onPostExecute, on the main thread, then stores
 * the drawable in ThumbnailCache under the asset name. It shows the drawable only if the view's
 * tag still equals that name, so a view since bound to another asset keeps its own image while the
 * cache still gains this one.
 */
package com.calvozo.wallpaperarthd;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a thumbnail from the assets in the background, caches it, and shows it while the view's
 * tag still names that asset.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
  private final ImageView view;
  private final String assetName;

  public ThumbnailLoadTask(ImageView view, String assetName) {
    this.view = view;
    this.assetName = assetName;
  }

  @Override
  protected BitmapDrawable doInBackground(Void... params) {
    try (InputStream in = view.getContext().getAssets().open(assetName)) {
      return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    if (drawable == null) return;
    ThumbnailCache.getInstance(view.getContext()).put(assetName, drawable);
    if (assetName.equals(view.getTag())) {
      view.setImageDrawable(drawable);
      view.setTag(null);
    }
  }
}
