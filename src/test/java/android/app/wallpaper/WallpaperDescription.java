package android.app.wallpaper;

/**
 * Empty stand-in for an API 36 class that Robolectric 4.18.1's wallpaper shadow loads; SDK 35
 * lacks it.
 */
public final class WallpaperDescription {
}
