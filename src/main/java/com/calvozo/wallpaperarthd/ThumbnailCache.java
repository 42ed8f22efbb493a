package com.calvozo.wallpaperarthd;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Keeps the decoded thumbnails in memory, up to an eighth of the app's memory class.
 */
public final class ThumbnailCache {
  private static ThumbnailCache instance;
  private final LruCache<String, BitmapDrawable> cache;

  private ThumbnailCache(Context context) {
    int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 * 1024 / 8) {
      @Override
      protected int sizeOf(String name, BitmapDrawable drawable) {
        return drawable.getBitmap().getByteCount();
      }
    };
  }

  public static synchronized ThumbnailCache getInstance(Context context) {
    if (instance == null) instance = new ThumbnailCache(context.getApplicationContext());
    return instance;
  }

  /**
   * The cached drawable for this asset; when there is none, the task is started to load it and null
   * is returned.
   */
  public BitmapDrawable getDrawable(String name, ThumbnailLoadTask task) {
    BitmapDrawable drawable = cache.get(name);
    if (drawable == null) task.execute();
    return drawable;
  }

  void put(String name, BitmapDrawable drawable) {
    cache.put(name, drawable);
  }
}
