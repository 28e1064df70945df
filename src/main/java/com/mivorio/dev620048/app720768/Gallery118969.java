/*
 * Shows the photos bundled as app assets in a swipeable pager, with each page's title and caption
 * read from resource arrays that share the same index. The adapter builds one PhotoViewerFragment
 * per page and keeps weak references by position, so a caption toggle can reach the pages that are
 * still alive. The menu actions lead to sharing, through a chooser with a content URI built from
 * the asset path, or to setting the wallpaper. The wallpaper path first checks the storage write
 * permission, then copies the asset into the public Pictures folder and offers it through an
 * ACTION_ATTACH_DATA chooser. If that fails it writes the asset straight to WallpaperManager, and
 * a receiver shows a toast once the change lands. Caption visibility survives recreation under the
 * "CaptionState" key.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

	public class Gallery118969 extends MivorioActivity implements ViewPager.OnPageChangeListener
	{
		int selectedIndex = -1;
		/**
		 * When true, onCreate jumps the pager to the page given by the "index_position" intent
		 * extra.
		 */
		private boolean restoreIndexEnabled = false;
		/**
		 * Each of these feature flags gates both the menu entries and the action itself. Each
		 * starts false in this class.
		 */
		private boolean wallpaperEnabled = false;
		private boolean shareEnabled = false;
		private boolean captionsEnabled = false;
		/**
		 * Shared by every instance; isParentReachable uses it to ask whether the "material" theme
		 * is enabled.
		 */
		private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

		/**
		 * Registered in onCreate and unregistered in onDestroy, so it only listens while the
		 * activity exists.
		 */
		private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

		/**
		 * Handles ACTION_WALLPAPER_CHANGED broadcasts. The toast appears only while
		 * wallpaperPending is set, so wallpaper changes made elsewhere stay silent. Clearing the
		 * flag limits it to one toast per attempt.
		 */
		private final class WallpaperSetReceiver extends BroadcastReceiver
		{
			@Override
			public final void onReceive(Context context, Intent intent)
			{
				if (Gallery118969.this.wallpaperPending)
				{
					Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
					Gallery118969.this.wallpaperPending = false;
				}
			}
		}

		public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
		{
			/**
			 * Maps each page position to its fragment. The references are weak so this map never
			 * keeps alive a fragment the state pager has dropped. The caption toggle in
			 * onOptionsItemSelected reads it.
			 */
			Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

			public PhotoPagerAdapter(FragmentManager fm)
			{
				super(fm);
			}

			@Override
			public final void destroyItem(ViewGroup container, int position, Object object)
			{
				super.destroyItem(container, position, object);

				// The key stays in the map with a cleared reference, so later lookups get a
				// non-null reference whose get() returns null. Callers must check both.
				WeakReference<Fragment> refToDestroy = fragmentCache.get(position);
				if (refToDestroy != null)
				{
					refToDestroy.clear();
				}
			}

			@Override
			public final int getCount()
			{
				// The file array sets the page count. The title and caption arrays need at least
				// as many entries, or getItem indexes past their ends.
				return getResources().getStringArray(R.array.Gallery118969_photo_files).length;
			}

			@Override
			public final Object instantiateItem(ViewGroup container, int position)
			{
				// Returns the fragment already attached at this position, or calls getItem to
				// build one. updatePhotoFragment relies on this, so calling it can create a
				// fragment.
				Object instance = super.instantiateItem(container, position);
				if (instance != null)
				{
					// The cast holds because getItem only ever builds PhotoViewerFragment pages.
					PhotoViewerFragment fragmentInstance = (PhotoViewerFragment) instance;
					// A stale reference left for this position is cleared before the live fragment
					// replaces it.
					WeakReference<Fragment> oldRef = fragmentCache.get(position);
					if (oldRef != null)
					{
						oldRef.clear();
					}
					fragmentCache.put(position, new WeakReference<>(fragmentInstance));
				}
				return instance;
			}

			@Override
			public final Fragment getItem(int position)
			{
				Resources resources = getResources();

				if (resources != null)
				{
					String[] photoFiles = resources.getStringArray(R.array.Gallery118969_photo_files);
					String[] photoTitles = resources.getStringArray(R.array.Gallery118969_photo_titles);
					String[] photoCaptions = resources.getStringArray(R.array.Gallery118969_photo_captions);
					if (photoFiles != null && photoTitles != null && photoCaptions != null)
					{
						// Uses the same asset folder prefix as getPhotoAssetPath. The current
						// captionsVisible value is passed in, so a newly created page matches the
						// toggle state.
						return PhotoViewerFragment.newInstance("Gallery118969/gallery_720768_620048_118969/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery118969.this.captionsVisible, photoSettings);
					}
				}

				// Reached only when resources or one of the arrays is unavailable; the pager then
				// has no fragment for this position.
				return null;
			}
		}

		/**
		 * Left empty; the listener interface requires it, and only the scroll and selection
		 * callbacks do work.
		 */
		@Override
		public final void onPageScrollStateChanged(int position)
		{
		}

		PhotoPagerAdapter photoAdapter;

		PhotoViewPager photoPager;

		private boolean wallpaperPending = false;

		/**
		 * Overwritten in onCreate, either from saved state or from captionsEnabled.
		 */
		private boolean captionsVisible = captionsEnabled;

		/**
		 * Set in onCreate before the adapter is attached, so every fragment built by getItem
		 * receives it.
		 */
		private PhotoSettings photoSettings = null;

		private Uri copyPhotoToGallery(int index, boolean forWallpaper)
		{
			// Get the file asset path
			String assetUri = getPhotoAssetPath(index);
			if (assetUri != "")
			{
				// Get the uri
				Uri imageUri = Uri.parse(assetUri);
				if (imageUri != null)
				{
					// Get the filename (unique photo name)
					String filename = imageUri.getLastPathSegment();
					// The extension keeps its leading dot, so the asset name must contain a dot.
					String extension = filename.substring(filename.lastIndexOf("."));
					if (forWallpaper)
					{
						// Name the file "wallpaper" instead of using the image file name
						if (filename != null && !"".equals(filename))
						{
							extension = filename.substring(filename.lastIndexOf("."));
							filename = "wallpaper";
						}
						else
						{
							filename = "wallpaper";
							extension = ".jpg";
						}
					}
					else
					{
						if (filename == null || "".equals(filename))
						{
							filename = "image";
							extension = ".jpg";
						}
					}
					File destinationFolder;
					// Chooses the Pictures directory API by platform version; both branches end in
					// the same named subfolder.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					{
						// Get the public pictures directory
						destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tom");
					}
					else
					{
						// Get the public pictures directory
						destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tom");
					}
					// Check to ensure all folders exists, and create them if necessary
					if (!destinationFolder.exists()) destinationFolder.mkdirs();
					// Get the absolute path
					String absoluteUri = destinationFolder.getAbsolutePath();
					// Make the filename unique by appending a number if it is already in the folder
					if (absoluteUri != null)
					{
						absoluteUri = uniqueFileUri(absoluteUri, filename, extension);
					}
					// Setup the uri to return and the file to read/write
					Uri uri = null;
					File file = null;
					if (absoluteUri != null)
					{
						uri = Uri.parse(absoluteUri);
						if (uri != null)
						{
							file = new File(uri.getPath());
						}
					}

					// If the file isn't null, copy the file
					if (file != null)
					{
						try
						{
							// openFd works only for assets stored uncompressed in the APK.
							// Otherwise it throws an IOException, which the catch below turns into
							// a null result.
							AssetFileDescriptor fd = getResources().getAssets().openFd(assetUri);
							copyAssetToFile(fd, file);
							// Scan the file so it shows up
							Intent scanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
							sendBroadcast(scanIntent);

							return uri;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							return null;
						}
					}
					return uri;
				}
			}
			return null;
		}

		/**
		 * Tries prefix + extension, then prefix1, prefix2 and so on until no file has that name.
		 * For example, with "wallpaper.jpg" and "wallpaper1.jpg" present it returns the URI for
		 * "wallpaper2.jpg". The check and the later write are separate steps.
		 */
		private static String uniqueFileUri(String dirPath, String prefix, String extension)
		{
			String fileName = prefix + extension;
			File file = new File(dirPath, fileName);
			int i = 0;
			while (file.exists())
			{
				i++;
				fileName = prefix + i + extension;
				file = new File(dirPath, fileName);
			}
			return "file://" + dirPath + File.separator + fileName;
		}

		/**
		 * Holds 2, the same request code that onRequestPermissionsResult accepts.
		 */
		private int permissionRequestCode;

		/**
		 * Sets the current page as wallpaper once storage write permission is held. If it is not
		 * held, it asks for it, first through an explanation dialog when the platform says a
		 * rationale should be shown. The grant then comes back through onRequestPermissionsResult.
		 */
		private void setWallpaperWithPermission()
		{
			permissionRequestCode = 2;
			// Check if we have write permission
			int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (writePermission != PackageManager.PERMISSION_GRANTED)
			{
				//we do not have the permission
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					String message = getString(R.string.file_save_permission_request);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Gallery118969.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									// Cancelling the rationale dialog does nothing, so the
									// wallpaper is not set.
									break;
							}
						}
					};
					new AlertDialog.Builder(this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.create().show();
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				}
			} else {
				// With permission already granted, the current page is applied right away.
				applyWallpaper(photoPager.getCurrentItem());
			}
		}

		/**
		 * The bounds check lets callers pass a neighbour index such as pageIndex + 1 on the last
		 * page without effect. Going through instantiateItem returns the live fragment for that
		 * position, or creates one.
		 */
		private void updatePhotoFragment(final int position, final boolean captionVisible, final boolean animate)
		{
			if (position >= 0 && position < photoAdapter.getCount())
			{
				PhotoViewerFragment positionedFragment = (PhotoViewerFragment) photoAdapter.instantiateItem(photoPager, position);
				if (positionedFragment != null)
				{
					positionedFragment.showCaption(captionVisible, animate);
				}
			}
		}

		/**
		 * Streams the asset into the destination file in 8 KiB chunks. It closes the input and
		 * then the output, and rethrows any IOException to the caller after printing it.
		 */
		private static void copyAssetToFile(AssetFileDescriptor assetFile, File destinationFile) throws IOException
		{
			InputStream is = null;
			OutputStream os = null;
			try
			{
				byte[] buffer = new byte[8 * 1024];

				is = new BufferedInputStream(assetFile.createInputStream());
				os = new BufferedOutputStream(new FileOutputStream(destinationFile));

				for (int read; (read = is.read(buffer)) != -1; )
				{
					os.write(buffer, 0, read);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				try
				{
					if (is != null)
					{
						is.close();
					}
					if (os != null)
					{
						os.close();
					}
				}
				catch (IOException outsideE)
				{
					outsideE.printStackTrace();
					throw outsideE;
				}
			}
		}

		/**
		 * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is disabled or
		 * the index has no asset. The stream URI is the asset path appended to the app's file
		 * asset provider authority.
		 */
		private Intent createShareIntent(int index)
		{
			Intent shareIntent = null;

			// If share is enabled
			if (shareEnabled)
			{
				// Generate the share intent
				shareIntent = new Intent(Intent.ACTION_SEND);
				// The MIME type is always image/jpeg, whatever the asset's extension.
				shareIntent.setType("image/jpeg");
				String assetUri = getPhotoAssetPath(index);
				if (assetUri != "")
				{
					String providerStreamUri = "content://com.mivorio.dev620048.app720768.provider.FileAssetProvider/" + assetUri;
					Uri uri = Uri.parse(providerStreamUri);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				else
				{
					shareIntent = null;
				}
				if (shareIntent != null)
				{
					return Intent.createChooser(shareIntent, getString(R.string.share_using));
				}
			}
			return null;
		}

		/**
		 * Returns the asset path for index, or an empty string when the index is out of range or
		 * the array entry is blank. Callers treat the empty string as "no photo".
		 */
		private String getPhotoAssetPath(int index)
		{
			String[] photoFiles = getResources().getStringArray(R.array.Gallery118969_photo_files);
			if (index >= 0 && index < photoFiles.length)
			{
				if (!"".equals(photoFiles[index]))
				{
					return "Gallery118969/gallery_720768_620048_118969/" + photoFiles[index];
				}

			}
			return "";
		}

		/**
		 * Maps the two unpinned detail styles to their pinned counterparts, so this screen always
		 * uses a pinned style. Any other style passes through unchanged.
		 */
		@Override
		protected int getDetailOverridesResId()
		{
			int resId = super.getDetailOverridesResId();
			// If looking for unpinned style
			if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			{
				resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
			}
			else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			{
				resId = R.style.DetailOverrides_PinnedNoImage;
			}
			return resId;
		}

		@Override
		protected String getActivityTitleForAnalytics()
		{
			return getString(R.string.Gallery118969_activity_title);
		}

		@Override
		protected String getActivityTypeForAnalytics()
		{
			return "Photo";
		}

		/**
		 * Uses the chooser path on Gingerbread and later, or when WallpaperSupport allows the
		 * intent. On older platforms the asset is streamed straight into WallpaperManager. Nothing
		 * happens when wallpaper is disabled.
		 */
		private void applyWallpaper(int index)
		{
			// If wallpaper is enabled
			if (wallpaperEnabled)
			{
				// From Gingerbread on, or when WallpaperSupport.isWallpaperIntentSupported() is true,
				// the photo is copied to shared storage and offered to other apps via ACTION_ATTACH_DATA.
				// Otherwise the asset is written directly through WallpaperManager.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isWallpaperIntentSupported())
				{
					if (wallpaperEnabled)
					{
						// Get the photo asset path
						String assetUri = getPhotoAssetPath(index);
						if (assetUri != "")
						{
							// wallpaperEnabled is true at this point, so the copy is named
							// "wallpaper" plus an optional number.
							Uri imageUri = copyPhotoToGallery(index, wallpaperEnabled);
							if (imageUri == null)
							{
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								return;
							}
							File localFile = new File(imageUri.getPath());

							// Set the wallpaper.
							Uri imageContentProviderUri = null;
							String filePath = localFile.getAbsolutePath();
							// Looks up the MediaStore row whose _data column equals the copied
							// file's path. A found row gives a content URI from its _ID. Otherwise
							// a new row is inserted for the path, which covers a media scan that
							// has not finished yet.
							Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, "_data=? ", new String[]{filePath}, null);
							if (cur != null && cur.moveToFirst())
							{
								int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
								Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
								imageContentProviderUri = Uri.withAppendedPath(baseUri, "" + id);
							}
							else if (localFile.exists())
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								imageContentProviderUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
							if (cur != null)
							{
								cur.close();
							}
							if (imageContentProviderUri != null)
							{
								Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
								wallpaperIntent.setDataAndType(imageContentProviderUri, "image/*");
								wallpaperIntent.putExtra("mimeType", "image/*");
								// The grant flags let the chosen app open the content URI without
								// holding storage permission itself.
								wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								Intent chooserIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
								// NEW_TASK lets the chooser start its own task apart from this
								// activity's back stack.
								chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								getActivityTitleForAnalytics();
								
								try
								{
									startActivity(chooserIntent);
								}
								catch (ActivityNotFoundException ex)
								{
									// With no app to handle the chooser, the asset is set as
									// wallpaper directly unless WallpaperSupport supplies its own
									// handling.
									if (WallpaperSupport.needsWallpaperHelp())
									{
										WallpaperSupport.showWallpaperHelp(this);
									}
									else
									{
										try
										{
											if (assetUri != "")
											{
												try
												{
													// Set before setStream so the
													// ACTION_WALLPAPER_CHANGED broadcast that follows
													// shows the success toast. It is reset if the write
													// fails.
													wallpaperPending = true;

													InputStream inputWallpaperStream = getResources().getAssets().open(assetUri);

													WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);

													try
													{
														myWallpaperManager.setStream(inputWallpaperStream);
													}
													finally
													{
														inputWallpaperStream.close();
													}

													getActivityTitleForAnalytics();
												}
												catch (IOException e)
												{
													wallpaperPending = false;
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
											}
										}
										catch (NullPointerException npe)
										{
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// This is the direct path for older platforms: the asset stream goes to
					// WallpaperManager without any copy or chooser.
					String assetUri = getPhotoAssetPath(index);
					if (assetUri != "")
					{
						try
						{
							// As in the fallback above, the flag is set first so the receiver
							// shows the success toast.
							wallpaperPending = true;

							InputStream inputWallpaperStream = getResources().getAssets().open(assetUri);

							WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);

							try
							{
								myWallpaperManager.setStream(inputWallpaperStream);
							}
							finally
							{
								inputWallpaperStream.close();
							}

							getActivityTitleForAnalytics();

						}
						catch (IOException e)
						{
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}

			}
		}

		/**
		 * The order matters here. Caption state and photoSettings are set before the adapter
		 * exists, so the first fragments see them. The adapter is attached before setCurrentItem
		 * so the restored index has pages to land on.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setToolbarTitle(R.string.Gallery118969_activity_title);

			if (savedInstanceState != null)
			{
				// The default is true when the bundle lacks the key, unlike a fresh start, which
				// uses captionsEnabled.
				captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
			}
			else
			{
				captionsVisible = captionsEnabled;
			}

			photoSettings = PhotoSettings.from(this);

			IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

			registerReceiver(wallpaperReceiver, filter);

			photoAdapter = new Gallery118969.PhotoPagerAdapter(getSupportFragmentManager());

			photoPager = findViewById(R.id.pager);

			// Add a margin between the pages
			int photoPagerMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
			// The margin is 16dp converted to pixels; at a density of 2.0 that gives 32px between
			// pages.
			photoPager.setPageMargin(photoPagerMargin);

			photoPager.setAdapter(photoAdapter);

			// This activity receives the pager's callbacks, onPageScrolled and onPageSelected below.
			photoPager.setOnPageChangeListener(this);

			// An extra of -1 or a missing extra leaves the pager on its first page. A valid index
			// is shown without animation.
			if (restoreIndexEnabled)
			{
				int index = -1;
				Bundle extras = getIntent().getExtras();
				if (extras != null)
				{
					index = extras.getInt("index_position", -1);
				}
				if (index != -1)
				{
					photoPager.setCurrentItem(index, false);
				}
			}

			// Loads the banner into contentAdLayout; onDelayedAdLoad repeats the same call.
			AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.UP);
		}

		@Override
		public void onDelayedAdLoad()
		{
			super.onDelayedAdLoad();
			AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.UP);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Pairs with the registration in onCreate.
			unregisterReceiver(wallpaperReceiver);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
			// Only request code 2, the wallpaper request, is handled here. If the user denies it,
			// nothing happens.
			if (requestCode != 2)
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				applyWallpaper(photoPager.getCurrentItem());
			}
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
			if (savedInstanceState != null)
			{
				// Reads the same key and default as onCreate.
				captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
			}
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			if (outState != null)
			{
				// The key must match the one read in onCreate and onRestoreInstanceState.
				outState.putBoolean("CaptionState", captionsVisible);
			}
		}

		@Override
		protected void onStart()
		{
			super.onStart();
		}

		@Override
		protected void onResume()
		{
			super.onResume();
		}

		@Override
		protected void onPause()
		{
			super.onPause();
		}

		@Override
		protected void onStop()
		{
			super.onStop();
		}

		@Override
		public void onBackPressed()
		{
			super.onBackPressed();
		}

		@Override
		protected void setContentView()
		{
			setContentView(R.layout.photo_main);
		}

		@Override
		public final void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels)
		{
			// While dragging, the current page and the next one can both be on screen. Both get
			// the caption state without animation, and an index past the end is ignored.
			updatePhotoFragment(pageIndex, captionsVisible, false);
			updatePhotoFragment(pageIndex + 1, captionsVisible, false);
		}

		@Override
		public final void onPageSelected(int pageIndex)
		{
			photoPager.touchTarget = null;
			updatePhotoFragment(pageIndex, captionsVisible, false);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.photo_viewer_options_menu, menu);
			MenuItem menuItem = null;
			if (menu != null)
			{
				// Entries for disabled features are removed from the inflated menu. Share is added
				// in code as an always-visible icon action.
				if (!captionsEnabled)
				{
					menu.removeItem(R.id.captions);
				}
				if (!wallpaperEnabled)
				{
					menu.removeItem(R.id.set_as_wallpaper);
				}
			}
			if (shareEnabled)
			{
				menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
				if (menuItem != null)
				{
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			int id = item.getItemId();

			// Wallpaper goes through the permission flow rather than calling applyWallpaper
			// directly.
			if (id == R.id.set_as_wallpaper)
			{
				setWallpaperWithPermission();
				return true;
			}
			else if (id == R.id.share)
			{
				startActivity(createShareIntent(photoPager.getCurrentItem()));
				return true;
			}
			else if (id == R.id.captions)
			{
				// Flips the caption state. The current page animates, and every other cached
				// fragment that is still alive updates instantly. Pages not in the cache pick up
				// the new value from getItem when they are built.
				captionsVisible = !captionsVisible;
				int currentIndex = photoPager.getCurrentItem();
				updatePhotoFragment(currentIndex, captionsVisible, true);
				int adapterCount = photoAdapter.getCount();
				for (int i = 0; i < adapterCount; i++)
				{
					// A missing key or a cleared reference both give null, and that position is
					// skipped.
					PhotoViewerFragment fragment = photoAdapter.fragmentCache.get(i) != null ? (PhotoViewerFragment) photoAdapter.fragmentCache.get(i).get() : null;
					if (i != currentIndex && fragment != null)
					{
						fragment.showCaption(captionsVisible, false);
					}
				}
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		/**
		 * The group ids 1 (wallpaper) and 3 (share) match those added in onCreateContextMenu, and
		 * group 2 is accepted without action. Any other group goes to the superclass. The local
		 * selectedIndex shadows the field of the same name.
		 */
		@Override
		public boolean onContextItemSelected(MenuItem item)
		{
			// Get the current index
			int selectedIndex = photoPager.getCurrentItem();
			if (selectedIndex != -1)
			{
				switch (item.getGroupId())
				{
					case 1:
						// Set the item as wallpaper
						if (wallpaperEnabled)
						{
							setWallpaperWithPermission();
						}
						break;
					case 2:
						break;
					case 3:
						if (shareEnabled)
						{
							Intent shareIntent = createShareIntent(selectedIndex);
							if (shareIntent != null)
							{
								startActivity(shareIntent);
							}
						}
						break;
					default:
						return super.onContextItemSelected(item);
				}
				return true;
			}
			return super.onContextItemSelected(item);
		}

		/**
		 * The items use Menu.NONE as their id, so onContextItemSelected tells them apart by group
		 * id only.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle(R.string.photo_context_menu_title);

			if (wallpaperEnabled)
			{
				// Add the "set as wallpaper" menu item
				menu.add(1, Menu.NONE, 0, R.string.photo_context_menu_wallpaper);
			}
			if (shareEnabled)
			{
				// Add the "share" menu item
				menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
			}
		}

		@Override
		protected boolean isToolbarEnabled()
		{
			return true;
		}

		@Override
		protected boolean isDetailActivity()
		{
			return true;
		}

		@Override
		protected boolean getHandleCustomWindowColor()
		{
			return false;
		}

		@Override
		protected boolean isParentReachable()
		{
			// The parent is reachable only when themeChecker reports the "material" theme enabled.
			return themeChecker.isThemeEnabled(this, "material");
		}

		@Override
		public String[] getParentClassNamesArray()
		{
			return getResources().getStringArray(R.array.activity_000_classes);
		}
	}
