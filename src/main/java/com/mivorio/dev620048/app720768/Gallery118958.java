/*
 * Shows a swipeable viewer over photos bundled as app assets, one fragment per page, with optional
 * captions, sharing and set-as-wallpaper actions. The pages come from three parallel string-array
 * resources (files, titles, captions) indexed by pager position, and both the adapter and
 * getPhotoPath build asset paths from the files array. Setting a wallpaper first makes sure
 * storage write permission is granted. It then copies the asset into the public Pictures folder,
 * registers it with the media store and offers it through a system "attach data" chooser, falling
 * back to WallpaperManager when needed. The caption visibility flag is read by the adapter, the
 * page-change callbacks and the menu toggle, and it is carried across recreation in the saved
 * instance state. A wallpaper-changed receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.mivorio.dev620048.app720768;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery118958 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; isParentReachable asks it whether the "material" theme is on.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    private int permissionRequestCode;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
     */
    private boolean openAtIndex = false;
    /**
     * This flag and the next two gate the matching context-menu entries, options-menu items and
     * action handlers.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a direct WallpaperManager set and cleared on failure or by the
     * receiver, so the success toast appears only for a change this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Only an initial value; onCreate overwrites it from saved state or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    private PhotoSettings photoSettings = null;

    /**
     * Copies the asset for page pos into the public Pictures/Tom folder and returns its file URI.
     * Returns null when the page has no asset path or the copy fails.
     */
    private Uri copyImageToPictures(int pos, boolean randomName) {
        String filename;
        Uri result = null;
        String assetPath = getPhotoPath(pos);

        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                // The suffix keeps the asset's extension, e.g. "sunset.png" gives ".png", so the
                // copied file keeps its image type.
                String suffix = name.substring(name.lastIndexOf("."));
                String prefix = name;

                // With randomName the prefix becomes "wallpaper", so successive copies become
                // wallpaper.png, wallpaper1.png and so on via uniqueFileUri.
                if (randomName) {
                    if (name != null && !"".equals(name)) {
                        suffix = name.substring(name.lastIndexOf("."));
                    } else {
                        suffix = ".jpg";
                    }
                    prefix = "wallpaper";
                } else if (name == null || "".equals(name)) {
                    prefix = "image";
                    suffix = ".jpg";
                }

                File dir = null;

                // From API 8 the system's public Pictures directory is used; older builds assemble
                // the same Pictures/Tom path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            java.io.File.separator + "Tom");
                else
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Tom");

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                filename = dir.getAbsolutePath();
                if (filename != null) {
                    filename = uniqueFileUri(filename, prefix, suffix);
                    result = Uri.parse(filename);
                }

                File file = null;
                if (result != null)
                    file = new File(Uri.parse(filename).getPath());

                if (file != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws IOException, which makes this method return null.
                        copyAsset(getResources().getAssets().openFd(assetPath), file);
                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    }
                }

            }
        }
        return result;
    }

    private static String uniqueFileUri(String dirPath, String prefix, String ext)
    {
        int count = 0;
        String fileName = prefix + ext;
        File file = new File( dirPath, fileName );

        while( file.exists() )
        {
            fileName = prefix + (++count) + ext;
            file = new File( dirPath, fileName );
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, it sets the current page as wallpaper at once.
     * Otherwise it requests the permission, first showing a rationale dialog when the system asks
     * for one. The grant comes back in onRequestPermissionsResult under code 2, which resumes
     * setWallpaper.
     */
    private void requestStorageAndSetWallpaper() {
        final int REQUEST_CODE = 2;
        // Stored in a field so the dialog's click listener can pass the same code later.
        permissionRequestCode = REQUEST_CODE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button triggers the request; Cancel just dismisses the
                        // dialog, and no wallpaper is set.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery118958.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Matches REQUEST_CODE in requestStorageAndSetWallpaper. The page used is whichever is
            // current when the result arrives, not when the request was made.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void refreshFragment(int position, boolean bShowCaption, boolean bAnimate) {
        // Out-of-range positions are ignored; this covers onPageScrolled asking for i + 1 while on
        // the last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already added for
            // that position if there is one, and creates it otherwise.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.showCaption(bShowCaption, bAnimate);
            }
        }
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere arrive with wallpaperPending false and are ignored.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Keep track of fragments. This is a map from the array position
        // to a weak reference to the fragments (so that if the fragment
        // goes out of scope, it can be reclaimed by the GC).
        // Android FragmentStatePagerAdapter does not track its children.
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Resources res = getResources();
            if (res != null) {
                // The three arrays are read in parallel, so index i must exist in each of them;
                // getCount relies only on the files array.
                String[] pFiles = res.getStringArray(R.array.Gallery118958_photo_files);
                String[] pTitles = res.getStringArray(R.array.Gallery118958_photo_titles);
                String[] pCaptions = res.getStringArray(R.array.Gallery118958_photo_captions);
                if (pFiles != null && pTitles != null && pCaptions != null) {
                    // This prefix is the same one getPhotoPath uses, so share and wallpaper
                    // actions address the same asset the page shows.
                    String filePath = "Gallery118958/gallery_720768_620048_118958/" + pFiles[i];
                    String title = pTitles[i];
                    String caption = pCaptions[i];
                    // New pages take the current captionsVisible value, so pages created after a
                    // caption toggle match it.
                    return PhotoViewerFragment.newInstance(filePath, title, caption, captionsVisible, photoSettings);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Re-reads the resource array on every call instead of caching the length.
            return getResources().getStringArray(R.array.Gallery118958_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                // Any reference held from an earlier instantiation of this position is cleared
                // before it is replaced.
                WeakReference<Fragment> oldReference = fragmentRefs.get(position);
                if (oldReference != null) {
                    oldReference.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry remains with a cleared reference, so readers must check get() for
            // null, as the caption toggle does.
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }
    }

    /**
     * Streams the asset in 8 KB chunks into the destination file. Errors are printed and rethrown
     * so copyImageToPictures can report failure. The input stream is closed before the output
     * stream.
     */
    private static void copyAsset(AssetFileDescriptor assetFile, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int b;
            byte[] buffer = new byte[8192];
            while ((b = in.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels) {
        // During a drag both the page being left and the next one are visible, so both get the
        // current caption state.
        refreshFragment(i, captionsVisible, false);
        refreshFragment(i + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int i) {
        pager.touchTarget = null;
        refreshFragment(i, captionsVisible, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are told apart only by group (1 = wallpaper, 3 = share), since every item id is 0;
        // onContextItemSelected switches on getGroupId.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int pos = pager.getCurrentItem();
        // The flags are checked again here, so an action runs only while its feature is enabled.
        if (pos != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled)
                        requestStorageAndSetWallpaper();
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        intent = createShareIntent(pos);
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else
            return super.onContextItemSelected(item);

        return true;
    }

    /**
     * Builds an ACTION_SEND chooser whose stream is a content URI made of the app's file-asset
     * provider authority plus the asset path. It returns null when sharing is off or the page has
     * no asset path. The MIME type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int pos) {
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String assetPath = getPhotoPath(pos);
            if (assetPath != "") {
                Uri uri = Uri.parse("content://com.mivorio.dev620048.app720768.provider.FileAssetProvider/"
                        + assetPath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent = null;
            }
        }
        if (intent != null)
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed from the inflated menu. Share is not in the
        // resource; it is added here as an always-visible action with an icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            MenuItem actionShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (actionShare != null) {
                actionShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                actionShare.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int pos;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestStorageAndSetWallpaper();
                return true;

            case R.id.share:
                pos = pager.getCurrentItem();
                startActivity(createShareIntent(pos));
                return true;

            // The current page animates its caption change. Every other page still alive through a
            // weak reference switches without animation. Example: with 5 pages and pos 2, page 2
            // animates while pages 0, 1, 3 and 4, if still held, update instantly.
            case R.id.captions:
                captionsVisible = !captionsVisible;

                pos = pager.getCurrentItem();
                refreshFragment(pos, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment f = pagerAdapter.fragmentRefs.get(i) != null ? pagerAdapter.fragmentRefs.get(i).get() : null;
                    PhotoViewerFragment pvf = (PhotoViewerFragment)f;
                    if (i != pos && pvf != null)
                        pvf.showCaption(captionsVisible, false);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns "" for an out-of-range position or an empty entry, and callers treat "" as "no
     * photo". Example: files[3] = "a.jpg" gives
     * "Gallery118958/gallery_720768_620048_118958/a.jpg".
     */
    private String getPhotoPath(int pos) {
        String[] pFiles = getResources().getStringArray(R.array.Gallery118958_photo_files);
        String filePath = "";
        if (pos >= 0 && pos < pFiles.length && !"".equals(pFiles[pos])) {
            filePath = "Gallery118958/gallery_720768_620048_118958/" + pFiles[pos];
        }

        return filePath;
    }

    private void setWallpaper(int index) {
        if (!wallpaperEnabled)
            return;

        // Before Gingerbread, when the wallpaper intent is unsupported, the asset is streamed
        // straight into WallpaperManager with no copy or media-store entry. The pending flag is
        // set first so the receiver's toast fires.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isWallpaperIntentSupported()) {
            String filePath = getPhotoPath(index);
            if (filePath != "") {
                try {
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(filePath);
                    try {
                        // Set the wallpaper directly from the asset.
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(in);
                    } finally {
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            return;
        }

        String filePath = getPhotoPath(index);
        if (filePath != "") {
            // wallpaperEnabled is always true at this point because of the early return above, so
            // the copy always uses the "wallpaper" name prefix.
            Uri uri = copyImageToPictures(index, wallpaperEnabled);
            if (uri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            File file = new File(uri.getPath());

            String filename = file.getAbsolutePath();
            // Looks for an existing media-store row whose DATA column equals the copied file's
            // path. If one is found, its _ID gives the content URI; otherwise a new row is
            // inserted, but only when the file exists.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] {filename}, null);
            Uri imageUri = null;
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filename);

                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            if (cursor != null)
                cursor.close();

            if (imageUri != null) {
                // ATTACH_DATA with a content URI lets the user choose which app uses the image,
                // such as a wallpaper setter. The grant flags let that app open the URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException anfe) {
                    // No activity can handle the chooser: show help or set the wallpaper directly.
                    if (WallpaperSupport.needsWallpaperHelp()) {
                        WallpaperSupport.showWallpaperHelp(this);
                    } else {
                        // Same direct WallpaperManager path as the pre-Gingerbread branch, used
                        // when no app can take the chooser and no help screen is needed.
                        try {
                            if (filePath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(filePath);
                                    try {
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        wm.setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // Wallpaper service not available; ignore.
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery118958_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are mapped to their pinned counterparts, so this screen always
        // uses a pinned variant; any other style id is returned unchanged.
        int nResId = super.getDetailOverridesResId();
        if (nResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            nResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (nResId == R.style.DetailOverrides_UnpinnedNoImage) {
            nResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return nResId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isThemeEnabled(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery118958_activity_title);

        // A restored instance defaults to showing captions when the key is missing; a fresh start
        // follows captionsEnabled.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsEnabled;

        photoSettings = PhotoSettings.from(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired across the
        // activity's lifetime.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; for example, a density of 2.0 gives
        // 32 px.
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margins);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (openAtIndex) {
            int pageIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no index was passed, and the pager then stays on its default first
                // page.
                pageIndex = extras.getInt("index_position", -1);
            }
            if (pageIndex != -1) {
                pager.setCurrentItem(pageIndex, false);
            }
        }

        // The ad goes into contentAdLayout at the top position; onDelayedAdLoad repeats the same
        // load later.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdPosition adPosition = AdPosition.UP;
        AdLoader.loadAd(this, adLayout, adPosition);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdPosition adPosition = AdPosition.UP;
        AdLoader.loadAd(this, adLayout, adPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read back.
        if (savedInstanceState != null)
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the flag with the same key and default as onCreate before calling the base
        // restore.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
