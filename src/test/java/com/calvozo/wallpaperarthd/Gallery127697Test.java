/*
 * Drives the gallery through its screens with the Robolectric runner. Each test launches the
 * manifest's launcher activity, waits for the grid's thumbnails, and checks what a user would
 * meet: titles, the decoded assets, the long-press menu, the storage-permission flow, the
 * wallpaper copy and the share hand-off. Assets are told apart by the colour at their centre, in
 * the order of COLOURS. Dialogs, toasts, started activities and broadcasts are read back through
 * Robolectric's shadows. MediaProvider is registered under the media store's authority by the
 * tests that need it, and records inserted paths so a lookup of the first copy yields id 1.
 */
package com.calvozo.wallpaperarthd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery127697Test {
  /** The placeholder assets' colours, in the arrays' order. */
  private static final int[] COLOURS = {Color.rgb(220, 40, 40), Color.rgb(40, 170, 60), Color.rgb(40, 80, 220)};

  private final Context context = RuntimeEnvironment.getApplication();

  /** Starts the launcher activity named by the manifest and waits for its thumbnails. */
  private Gallery127697 launch() throws Exception {
    // The launcher class is read from the manifest, not named, so the cast below fails unless the
    // gallery is the app's entry screen.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Gallery127697 gallery = (Gallery127697) Robolectric.buildActivity(launcher, intent).setup().get();
    // Thumbnails decode on background tasks and post back to the main looper, so the loop sleeps
    // and drains the looper until the third cell has a drawable. It gives up after 500 rounds of
    // 10 ms, about five seconds, and returns anyway.
    for (int i = 0; i < 500 && thumbnail(gallery, 2).getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return gallery;
  }

  private static ImageView thumbnail(Gallery127697 gallery, int position) {
    // getChildAt counts the views laid out on screen; with the grid unscrolled, the child index
    // equals the photo's position.
    return gallery.recyclerView.getChildAt(position).findViewById(R.id.thumbnail);
  }

  /** Long-presses the cell and returns the context menu that comes. */
  private static AlertDialog longPress(Gallery127697 gallery, int position) {
    assertTrue(gallery.recyclerView.getChildAt(position).performLongClick());
    // The latest AlertDialog shown anywhere is taken, which is the menu because the long click has
    // just shown it.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private byte[] asset(int position) throws IOException {
    String name = context.getResources().getStringArray(R.array.Gallery127697_photo_files)[position];
    // Reads from the same folder that Gallery127697_Content uses, so the bytes compared are those
    // of the shipped asset.
    try (InputStream in = context.getAssets().open("Gallery127697/gallery_742801_578290_127697/" + name)) {
      return in.readAllBytes();
    }
  }

  private static void assertColour(int expected, Bitmap bitmap) {
    // Only the centre pixel is compared, each channel within 11 levels: an expected red of 220
    // passes for any actual red from 209 to 231.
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
    // The home-as-up bit must be clear, so the gallery shows no up arrow.
    assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    RecyclerView grid = gallery.recyclerView;
    // One laid-out cell is expected per entry of the index-file array.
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
    // -1 as the default makes a missing extra fail rather than pass as 0.
    assertEquals(1, started.getIntExtra("index_position", -1));

    // The detail screen is built from the started intent, so it reads the same index_position
    // extra.
    Gallery127697_Content content = Robolectric.buildActivity(Gallery127697_Content.class, started).setup().get();
    assertColour(COLOURS[1], ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap());
    // Here the up arrow must show, because activity_000_classes names a loadable class other than
    // the detail screen.
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    // Home is handled by AndromoActivity.onOptionsItemSelected, which starts the parent found by
    // ParentHelper; the test expects that parent to be the gallery.
    assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
    assertEquals(Gallery127697.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void longPressOffersWallpaperAndShare() throws Exception {
    AlertDialog menu = longPress(launch(), 2);
    assertEquals(context.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
    ListAdapter items = menu.getListView().getAdapter();
    assertEquals(2, items.getCount());
    MenuItem wallpaper = (MenuItem) items.getItem(0);
    MenuItem share = (MenuItem) items.getItem(1);
    // Group id, item id and title are compared as one list, so a failure shows all three fields
    // together.
    assertEquals(List.of(1, 2, context.getString(R.string.photo_context_menu_wallpaper)),
        List.of(wallpaper.getGroupId(), wallpaper.getItemId(), wallpaper.getTitle().toString()));
    assertEquals(List.of(3, 2, context.getString(R.string.photo_context_menu_share)),
        List.of(share.getGroupId(), share.getItemId(), share.getTitle().toString()));
  }

  @Test
  public void wallpaperAsksForStoragePermissionWithRationaleWhenDue() throws Exception {
    Gallery127697 gallery = launch();
    shadowOf(longPress(gallery, 0)).clickOnItem(0);
    // Request code 2 is the one the granted test later passes back to onRequestPermissionsResult.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);

    // Once a rationale is due, a fresh launch is expected to explain first instead of requesting
    // at once.
    shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
    gallery = launch();
    shadowOf(longPress(gallery, 0)).clickOnItem(0);
    // The rationale is a support-library AlertDialog, not an android.app one, so it is fetched as
    // the latest Dialog.
    var rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(rationale.isShowing());
    assertEquals(context.getString(R.string.file_save_permission_request),
        ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
    rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Declining must request nothing; the new activity's shadow has no earlier request, so null is
    // a true check.
    assertNull(shadowOf(gallery).getLastRequestedPermission());
    rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }

  @Test
  public void grantedWallpaperIsCopiedAndOfferedToSetAs() throws Exception {
    // The provider is kept so the test can check that the gallery closed the cursor it queried.
    MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    Gallery127697 gallery = launch();
    shadowOf(longPress(gallery, 1)).clickOnItem(0);
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // The result is delivered directly with code 2, as the system would after its dialog; the
    // copy, scan broadcast and chooser are then expected without idling the looper.
    gallery.onRequestPermissionsResult(2, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});

    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sanji Wallpaper Art HD");
    File copy = new File(folder, "wallpaper.jpg");
    assertArrayEquals(asset(1), Files.readAllBytes(copy.toPath()));
    Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(copy.getPath(), scan.getData().getPath());
    // The started activity is a chooser wrapping ATTACH_DATA. Its data must be media-store id 1,
    // which MediaProvider's query reports because the copy's path was the first one inserted.
    Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
    assertTrue(media.cursor.isClosed());

    // With the permission now granted, a second set-as of the same photo proceeds at once and must
    // not overwrite the first copy: it goes to wallpaper1.jpg.
    shadowOf(longPress(gallery, 1)).clickOnItem(0);
    assertArrayEquals(asset(1), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
  }

  @Test
  public void wallpaperThatCannotBeCopiedIsReportedAsFailed() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    pictures.mkdirs();
    // A plain file takes the folder's name under Pictures, so the folder can't be made and the
    // copy fails; the gallery must toast failure and start nothing.
    assertTrue(new File(pictures, "Sanji Wallpaper Art HD").createNewFile());
    Gallery127697 gallery = launch();
    shadowOf(longPress(gallery, 0)).clickOnItem(0);
    assertEquals(context.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(gallery).getNextStartedActivity());
  }

  @Test
  public void withNoSetAsAppTheWallpaperIsSetAndOnlyItsChangeIsToasted() throws Exception {
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // checkActivities(true) makes starting an activity that no app handles throw, as on a device
    // with no Set-as app. The gallery is then expected to set the wallpaper itself, seen as the
    // system bitmap taking the third asset's colour.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Gallery127697 gallery = launch();
    shadowOf(longPress(gallery, 2)).clickOnItem(0);
    assertColour(COLOURS[2], shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));

    context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(context.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    // A second wallpaper-changed broadcast must not toast again, so the count stays at 1.
    context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void shareHandsOverThePhotoThroughTheAppsProvider() throws Exception {
    Gallery127697 gallery = launch();
    shadowOf(longPress(gallery, 2)).clickOnItem(1);
    Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The stream URI must resolve through the app's provider: getType answers image/jpeg and the
    // bytes read equal the asset's.
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("image/jpeg", context.getContentResolver().getType(stream));
    try (InputStream in = context.getContentResolver().openInputStream(stream)) {
      assertArrayEquals(asset(2), in.readAllBytes());
    }
  }

  /** Stands for the system's media provider, which lets an app that targets 28 set _data. */
  public static class MediaProvider extends ContentProvider {
    /**
     * Holds each inserted _data value; an image's id is its path's 1-based place in this list.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Keeps the last query's cursor so a test can check that it was closed.
     */
    private MatrixCursor cursor;

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
      // Only selectionArgs[0] is matched, as the file path; an unknown path gives an empty cursor.
      if (paths.contains(selectionArgs[0])) cursor.addRow(new Object[] {paths.indexOf(selectionArgs[0]) + 1});
      return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      paths.add(values.getAsString(MediaStore.Images.Media.DATA));
      // The first insert returns an id of 1, the same id that query then reports for that path.
      return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }
}
