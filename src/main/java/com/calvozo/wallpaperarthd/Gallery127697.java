/*
 * Shows a grid of bundled image assets and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes square thumbnails from the screen and hands the list of asset names to
 * PhotoAdapter, whose holders load thumbnails through ThumbnailCache and start the detail screen
 * on tap. A long press builds a context menu whose item id is the grid position;
 * onContextItemSelected then shares the asset or, once the storage permission is granted, runs
 * setAsWallpaper, which copies the asset to the pictures directory and offers it to a chooser. The
 * wallpaperPending flag is shared with WallpaperReceiver, which reports success when the system
 * broadcasts a wallpaper change.
 */
package com.calvozo.wallpaperarthd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index activity showing the gallery images in a grid.
 */
public class Gallery127697 extends AndromoActivity {
  /**
   * Static, so one helper serves every instance; isParentReachable asks it whether the parent
   * screen can be reached.
   */
  private static AndromoActivity.ParentHelper andromoHelper = new AndromoActivity.ParentHelper();

  /*
  Fields: Instance Variables
   */
  int adId = -1;
  private int lastIndex = -1;
  /**
   * Grid position chosen from the context menu, kept across the asynchronous permission request so
   * onRequestPermissionsResult can finish the wallpaper action.
   */
  private int pendingItemPosition;
  /**
   * Set to 2 before storage permission is requested; onRequestPermissionsResult only acts on code
   * 2.
   */
  int permissionRequestCode;
  PhotoAdapter adapter;
  /**
   * Edge length in pixels of each square thumbnail, computed in onCreate and read by every
   * ThumbnailHolder; zero until then.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects a grid of columnCount columns with spacing; 0 or any other value selects a single
   * vertical list.
   */
  private int layoutMode = 1;
  /**
   * Registered in onCreate and unregistered in onDestroy; the same instance must be used for both
   * so the unregister matches the registration.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;

  /*
  Methods: Activity Overrides
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initialize the broadcast receiver for system wallpaper changes, so we can let the user know when the image has
    // successfully been set as their wallpaper:
    IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
    // Looks up the ad id only while it still holds the -1 default.
    if (adId == -1) adId = AdSettings.getAdId(this);
    // Set up the title bar and navigation:
    this.setToolbarTitle(R.string.Gallery127697_activity_title);
    // Set up the grid view:
    this.recyclerView = findViewById(R.id.recycler);
    // Grid setup is skipped when the layout has no recycler view; content ads are still set up
    // below.
    if (this.recyclerView != null) {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      // Determine the column count and thumbnail size for the grid view, based on the current device screen width:
      this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      this.columnCount = display.getWidth() / this.thumbnailSize;
      // Integer division rounds down, so any leftover fraction adds a column: 5 < 5.33 makes 6.
      // For 1080x1920 the division is exact (3) and no column is added.
      if (this.columnCount < ((double) display.getWidth() / this.thumbnailSize))
        this.columnCount++;

      // Stretches the size so the columns fill the width exactly: 1920 / 6 = 320, or 1080 / 3 =
      // 360.
      this.thumbnailSize = display.getWidth() / this.columnCount;

      // Item size does not depend on adapter contents, so the recycler need not re-measure itself
      // when items change.
      this.recyclerView.setHasFixedSize(true);

      switch (this.layoutMode) {
        case 0:
          this.layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          this.layoutManager = new GridLayoutManager(this, this.columnCount);
          break;
        default:
          this.layoutManager = new LinearLayoutManager(this);
          break;
      }
      this.recyclerView.setLayoutManager(this.layoutManager);

      // thumbnailSize is already final here, which matters because each ThumbnailHolder reads it
      // when it is constructed.
      this.adapter = new PhotoAdapter(this);

      if (this.layoutMode == 1) {
        // Spacing is only added in grid mode; the list layout gets none.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
      }

      this.recyclerView.setAdapter(this.adapter);
    }
    // Determine if any of the existing content ad handling functionality applies to this activity:
    ContentAds.setup(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  protected void setContentView() {
    // Inflates photo_index_main, the layout in which onCreate looks up the recycler and content ad
    // views.
    this.setContentView(R.layout.photo_index_main);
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
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Release our reference to the broadcast receiver for system wallpaper changes:
    this.unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    // Fixed label reported to analytics as the screen type.
    return "Photo Index";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery127697_activity_title);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Names of the parent activities come from a string array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }



  /*
  Methods: Grid View Thumbnail Adapter Support
   */

    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context;

        //
        // Fields
        //
        private ThumbnailCache imageLoader = null;

        /**
         * Array listing the grid's file names; its length is the item count.
         */
        int photoFilesArrayId = R.array.Gallery127697_photo_index_files;

        Resources resources;
        /**
         * Loaded once in the constructor; entries are names relative to the gallery's asset
         * folder.
         */
        String[] photoFiles;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ThumbnailCache.getInstance(context);

            resources = Gallery127697.this.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Load the thumbnail image with an asynchronous background task:
            ThumbnailHolder thumbnailHolder = ((ThumbnailHolder) holder);
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Prefixes the entry with the gallery's asset folder, forming the path passed to
                // the cache and stored as the view tag.
                String imageFileName = "Gallery127697/gallery_742801_578290_127697/" + photoFiles[position];
                ThumbnailLoadTask resourceTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, imageFileName);
                // The tag is set before the cache call; when a drawable comes back at once it is
                // cleared below, so only views still waiting on the background task keep a tag.
                thumbnailHolder.thumbnail.setTag(imageFileName);
                // The cache receives the load task together with the path; a non-null result is
                // shown immediately.
                BitmapDrawable backgroundDrawable = imageLoader.getDrawable(imageFileName, resourceTask);
                // Show the drawable right away when it is already available:
                if (backgroundDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(backgroundDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(itemView);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // Long-press menus are only wired up when at least one menu action is enabled, so
                // an empty menu never appears.
                if (Gallery127697.this.wallpaperEnabled || Gallery127697.this.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail to a square of the size computed in onCreate, e.g.
                    // 320x320 in a 1920-wide landscape grid.
                    LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                Intent showFullscreen = null;
                // The adapter position becomes the index_position extra that the detail screen
                // receives.
                int adapterPosition = getAdapterPosition();

                try {
                    // The detail activity is resolved by name at run time; if it cannot be loaded,
                    // the tap does nothing.
                    Class<?> contentClass = Class.forName("com.calvozo.wallpaperarthd.Gallery127697_Content");
                    showFullscreen = new Intent(Gallery127697.this, contentClass);
                    // CLEAR_TOP brings back an existing instance of the detail activity in the
                    // back stack, closing those above it, instead of stacking another one.
                    showFullscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showFullscreen.putExtra("index_position", adapterPosition);
                }

                catch (ClassNotFoundException nfe) {
                    return;
                }
                if (showFullscreen != null) {
                    ActivityStarter.start(Gallery127697.this, showFullscreen);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is used as each menu item's id, which is how onContextItemSelected
                // knows which image was pressed.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery127697.this.wallpaperEnabled) {
                    // Group 1 marks the wallpaper action and group 3 the share action, matching
                    // the switch in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery127697.this.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

  /*
  Methods: Instance Methods
   */

  // Copy the image asset to a new file in the public pictures directory of the external storage.
  private Uri saveImageToGallery(int position, boolean isWallpaper) {
    // Stays null unless a destination file is created and filled.
    Uri destinationFileUri = null;
    var imageFileName = getAssetPath(position);
    if (imageFileName != "") {
      var imageFileUri = Uri.parse(imageFileName);
      if (imageFileUri != null) {
        var imageLastPathSegment = imageFileUri.getLastPathSegment();
        // The extension includes the dot: "photo.png" yields ".png".
        var assetFileExtension = imageLastPathSegment.substring(imageLastPathSegment.lastIndexOf("."));
        // Wallpaper copies are all named "wallpaper" plus the source extension, and uniqueFileUri
        // then numbers them, e.g. wallpaper.png, wallpaper1.png.
        if (isWallpaper) {
          if (imageLastPathSegment != null && !"".equals(imageLastPathSegment)) {
            assetFileExtension = imageLastPathSegment.substring(imageLastPathSegment.lastIndexOf("."));
            imageLastPathSegment = "wallpaper";
          } else {
            imageLastPathSegment = "wallpaper";
            assetFileExtension = ".jpg";
          }
        } else if (imageLastPathSegment == null || "".equals(imageLastPathSegment)) {
          imageLastPathSegment = "image";
          assetFileExtension = ".jpg";
        }
        File rootDirectory;
        // The public pictures directory call is used from FROYO on; older releases build the same
        // Pictures path under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          rootDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sanji Wallpaper Art HD");
        } else {
          rootDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sanji Wallpaper Art HD");
        }
        if (!rootDirectory.exists()) {
          rootDirectory.mkdirs();
        }

        var destinationFilePath = rootDirectory.getAbsolutePath();
        if (destinationFilePath != null) {
          destinationFilePath = uniqueFileUri(destinationFilePath, imageLastPathSegment, assetFileExtension);
        }

        File destinationFile = null;
        if (destinationFilePath != null) {
          destinationFileUri = Uri.parse(destinationFilePath);
          if (destinationFileUri != null) {
            destinationFile = new File(destinationFileUri.getPath());
          }
        }

        if (destinationFile != null) {
          try {
            // Opens the asset through a file descriptor and writes all of its bytes to the new
            // file.
            copyStream(this.getResources().getAssets().openFd(imageFileName), destinationFile);
            // Asks the media scanner to index the new file, so it shows up in gallery apps and in
            // the MediaStore that setAsWallpaper queries next.
            this.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));
          }
          catch (IOException e) {
            e.printStackTrace();
            // A failed copy returns null, which setAsWallpaper reports as a failed wallpaper.
            destinationFileUri = null;
          }
        }
      }
    }
    // Null when the asset path is empty or the copy throws.
    return destinationFileUri;
  }

  /**
   * Obtain the file path of an indexed image by its corresponding position, as identified in the grid view.
   */
  private String getAssetPath(int position) {
    var imageFileName = "";
    // Reads the photo_files array, not the photo_index_files array the adapter lists, so the two
    // must line up by position for menu actions to act on the image that was pressed.
    var photoFiles = getResources().getStringArray(R.array.Gallery127697_photo_files);
    // An empty entry yields an empty result, which callers check before using the path.
    if (!photoFiles[position].isEmpty()) {
      imageFileName = "Gallery127697/gallery_742801_578290_127697/" + photoFiles[position];
    }
    return imageFileName;
  }

  /**
   * Provide a formatted file URI for a given filename, which has the format "file://dir/filename", but is guaranteed
   * not to overwrite any existing files by appending an incremented number to the name until it is unused.
   */
  private static String uniqueFileUri(String dir, String name, String extension) {
    // The bare name is tried first, and the counter starts at 1, so the second copy of
    // "wallpaper.jpg" becomes "wallpaper1.jpg".
    var fileName = name + extension;
    var file = new File(dir, fileName);
    for (int i = 1; file.exists(); i++) {
      fileName = name + i + extension;
      file = new File(dir, fileName);
    }
    return "file://" + dir + File.separator + fileName;
  }

  /**
   * Copy the source file's I/O stream to a new file.
   */
  private static void copyStream(AssetFileDescriptor src, File dst) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(src.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dst));

      // Transfer bytes from in to out:
      byte[] buf = new byte[8192];
      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Errors are logged and then rethrown so saveImageToGallery can clear its result.
      throw e;
    } finally {
      // Closing runs even after a copy error; a failure while closing is logged and rethrown.
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Read once when the activity is created; it controls the context menu entry and every wallpaper
   * path.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
  private boolean shareEnabled = true;
  /**
   * Raised just before WallpaperManager.setStream and cleared by WallpaperReceiver or on an I/O
   * error, so the success toast only follows changes this screen started.
   */
  private boolean wallpaperPending = false;

  /**
   * Use the Android API to set a new wallpaper on the device, based on the provided image position.
   */
  private void setAsWallpaper(int index) {
    if (wallpaperEnabled) {
      // From GINGERBREAD on, or when WallpaperCompat forces it, the image is offered to a "set as"
      // chooser; otherwise it is written straight to WallpaperManager.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forceChooser()) {
        if (this.wallpaperEnabled) {
          var imageFileName = this.getAssetPath(index);
          if (imageFileName != "") {
            // Passing wallpaperEnabled, which is true here, saves the copy under the "wallpaper"
            // name.
            var fileUri = saveImageToGallery(index, wallpaperEnabled);
            if (fileUri == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            var imageFile = new File(fileUri.getPath());

            var imageFilePath = imageFile.getAbsolutePath();
            Uri imageFileContentUri = null;

            // Looks up the MediaStore row whose DATA column equals the saved file's absolute path,
            // to get a content URI that other apps can open.
            var cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imageFilePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
              var id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              imageFileContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
              var values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, imageFilePath);
              imageFileContentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
              cursor.close();
            }
            if (imageFileContentUri != null) {
              var intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(imageFileContentUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // Grants the chosen app access to the content URI, since the chooser's targets run
              // in other apps.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              var chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              this.getActivityTitleForAnalytics();
              try {
                this.startActivity(chooserIntent);
              } catch (android.content.ActivityNotFoundException anfe) {
                // When no app accepts ATTACH_DATA, WallpaperCompat's fallback is used if there is
                // one; otherwise the asset is set as wallpaper directly.
                if (WallpaperCompat.hasFallback()) {
                  WallpaperCompat.showFallback(this);
                } else {
                  try {
                    if (imageFileName != "") {
                      try (InputStream wallpaperImageStream = this.getResources().getAssets().open(imageFileName)) {
                        // Set before setStream so that the wallpaper-changed broadcast it triggers
                        // finds the flag raised.
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(wallpaperImageStream);
                        this.getActivityTitleForAnalytics();
                      } catch (IOException ioe) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npe) {
                  }
                }
              }
            }
          }
        }
      } else {
        // Older platforms skip the gallery copy and stream the asset from the app package straight
        // into WallpaperManager.
        var imageFileName = this.getAssetPath(index);
        if (imageFileName != "") {
          try (InputStream wallpaperImageStream = this.getResources().getAssets().open(imageFileName)) {
            this.wallpaperPending = true;
            WallpaperManager.getInstance(this).setStream(wallpaperImageStream);
            this.getActivityTitleForAnalytics();
          } catch (IOException ioe) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /*
  Methods: Event Handlers
   */

  /**
   * Respond to the use of the context menu.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id carries the grid position set in onCreateContextMenu.
    int id = item.getItemId();
    if (id != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        // Wallpaper:
        case 1:
          if (this.wallpaperEnabled) {
            // Code 2 and the position are stored first, because the permission result arrives
            // later in onRequestPermissionsResult.
            this.permissionRequestCode = 2;
            this.pendingItemPosition = id;
            if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
              // After an earlier refusal, a dialog explains the need first; only OK goes on to
              // request the permission, and Cancel drops the action.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                var dialogClickListener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery127697.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Gallery127697.this.permissionRequestCode);
                        break;

                      case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                    }
                  }
                };
                var upDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.file_save_permission_request))
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .create()
                ;
                upDialog.show();
              } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
              }
            } else {
              // Permission is already held, so the wallpaper is set at once.
              setAsWallpaper(this.pendingItemPosition);
            }
          } else {
            // Returns true, consuming the item, even when wallpaper is disabled.
            return true;
          }
          break;

        // View In Browser:
        case 2:
          // Group 2 is accepted and consumed but does nothing.
          break;

        // Share:
        case 3:
          if (this.shareEnabled) {
            var intent = this.shareEnabled ? new Intent(Intent.ACTION_SEND) : null;
            if (intent != null) {
              intent.setType("image/jpeg");
              var imageFileName = this.getAssetPath(id);
              if (imageFileName != "") {
                // Shares a content URI built from the provider authority plus the asset path
                // instead of a copied file, so this branch asks for no storage permission.
                var shareUri = Uri.parse("content://com.calvozo.wallpaperarthd.provider.FileAssetProvider/" + imageFileName);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                intent = Intent.createChooser(intent, getString(R.string.share_using));
              } else {
                // With no asset for this position, nothing is started.
                intent = null;
              }
            }
            if (intent != null) {
              this.startActivity(intent);
            }
          } else {
            return true;
          }
          break;
        // Other:
        default:
          return super.onContextItemSelected(item);
      }
    } else {
      return super.onContextItemSelected(item);
    }
    // Every handled group falls through to here and reports the item as consumed.
    return true;
  }

  /*
  Result Dialogs
   */

  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Broadcasts that arrive while no wallpaper is pending, such as changes made by other apps,
      // are ignored.
      if (Gallery127697.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Cleared so that one change produces one toast.
        Gallery127697.this.wallpaperPending = false;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // An empty result array means the request was cancelled; only a grant goes on with the
          // stored position.
          setAsWallpaper(this.pendingItemPosition);
        }
        return;
      }
      default:
        // Other request codes are left to the base activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }
}
