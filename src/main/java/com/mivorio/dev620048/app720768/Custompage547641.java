/*
 * Shows a page in an embedded WebView inside a toolbar activity and routes each link either back
 * into the WebView or out to another app, depending on its scheme. onCreate configures the WebView
 * and attaches ChromeClient, which handles database quotas and geolocation prompts, and
 * PageClient, which handles navigation. It then loads a bundled asset named by the navigation
 * extra, the saved back/forward state, or a default URL from resources. PageClient remembers the
 * last URL it handled so that an about:blank navigation can retry it. It also toggles the shared
 * pageLoading flag that the options menu reads to show the refresh item's loading state.
 * Geolocation prompts park their callback in pendingGeoCallback and pendingGeoOrigin until a
 * dialog choice or onRequestPermissionsResult (request code 1) answers them.
 */
package com.mivorio.dev620048.app720768;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage547641 extends MivorioActivity
{
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable asks
	 * it about the "material" theme.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	
	protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage547641_activity_title); }
	protected boolean getHandleCustomWindowColor() { return false; }
	protected String getActivityTypeForAnalytics() { return "Custom Page"; }

	WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up only while it still holds
     * -1.
     */
    int themeResId = -1;
    private int currentIndex = -1;
    /**
     * Changes routing in handleUrl: while false, sms/smsto links go to launchIntentUrl and
     * ordinary links load in the WebView; while true, sms/smsto skip their own branch and, like
     * ordinary links, are opened outside the app.
     */
    private boolean useExternalBrowser = false;
    /**
     * Written by PageClient.onPageStarted/onPageFinished and read by onCreateOptionsMenu, because
     * the menu can be built after a page has already started loading.
     */
    private boolean pageLoading = false;

    /**
     * Expands the refresh item's action view as the loading indicator; before the menu exists it
     * does nothing, and onCreateOptionsMenu calls it again once the item is known.
     */
    final protected void updateRefreshItem()
    {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively; a missing
	 * method, an access failure or an exception thrown inside the method is swallowed, so the call
	 * quietly does nothing in those cases or when webView is null.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if(webView != null)
		{
			try
			{
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e) {}
			catch (IllegalAccessException e) {}
			catch (InvocationTargetException e) {}
		}
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(themeResId == -1)
			themeResId = AppStateHelper.getThemeResId(this);

		setToolbarTitle(R.string.Custompage547641_activity_title);

		// Creates the CookieSyncManager singleton that onPause, onResume and onPageFinished later
		// fetch with getInstance.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// ChromeClient checks the same flag before any permission request, so the WebView setting
		// and the prompt handling agree.
		if(geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Builds the database directory from the package name, for example "/data/data/" + package
		// + "/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// On Lollipop and later, mixed content runs in compatibility mode and this WebView accepts
		// third-party cookies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Allow third party cookies
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		}

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives built-in zoom, zoom support, overview mode and wide viewport together,
		// while the on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to any app that views the URL with its MIME type; if none exists,
		// the URL goes to IntentUtils.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long l) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

        // getStringExtra returns null when the extra is absent, so the check below tests for null
        // as well as the empty default.
        String urlExtra = "";
		Intent intent = getIntent();
		if(intent != null)
			urlExtra = intent.getStringExtra("com.mivorio.dev620048.app720768.NAVIGATION_PAGE");

		if(urlExtra != null && !urlExtra.equals(""))
			webView.loadUrl("file:///android_asset/Custompage547641" + urlExtra);
		else
		{
			// Without an extra, a recreated activity gets its WebView history back from the bundle
			// and a fresh start loads the default page URL.
			if(savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Custompage547641_webview_content));
		}

        // The content ad is requested here and again in onDelayedAdLoad.
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adContainer, AdPosition.NONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The WebView's back/forward state goes into the bundle too. onCreate restores it when
		// there is no navigation extra.
		webView.saveState(outState);
	}
	
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	/**
	 * The parent screen counts as reachable only when the "material" theme is enabled.
	 */
	protected boolean isParentReachable()
	{
		return themeChecker.isThemeEnabled(this, "material");
	}

	protected boolean isDetailActivity() { return false; }

	protected boolean isToolbarEnabled() { return true; }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so PageClient can expand and collapse the item as pages start and finish loading.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            updateRefreshItem();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Refresh reloads the current page and consumes the event; other items go to the
		// superclass.
		if(item.getItemId() == R.id.refresh)
		{
			if(webView != null)
				webView.reload();
			
			return true;
		}
		else
			 return super.onOptionsItemSelected(item);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back steps through the WebView history first; the activity handles the key only once
	    // there is no page to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
	    {
	        webView.goBack();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode , event);
	}

	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	private boolean geolocationEnabled = false;

	private boolean zoomEnabled = true;

	private final class ChromeClient extends WebChromeClient 
	{
		/**
		 * Example: a site estimating 5,000,000 bytes is granted a quota of 10,000,000.
		 */
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier,
				long currentQuota, 
				long estimatedSize,
			        long totalUsedQuota, 
			        WebStorage.QuotaUpdater quotaUpdater) 
		{
			// Increase the quota size to double the original.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Answers the page directly when location is off (deny) or already permitted (allow);
		 * otherwise it stores the callback and either shows a rationale dialog or goes straight to
		 * the system request. The third argument, false, means the WebView does not retain the
		 * answer.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {

			if(!geolocationEnabled) {
				// Location is turned off
				callback.invoke(origin, false, false);
				return;
			}

			// Asking for permissions (in case the app does not have these)
			if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage547641.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage547641.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Permissions not granted yet
			} else {
				// Permissions already granted
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before the dialog or the request so that the dialog listeners and
			// onRequestPermissionsResult can answer the page later.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;
			if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage547641.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Custompage547641.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Show rationale dialog

				String message = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// OK starts the system request, which is answered in
						// onRequestPermissionsResult; Cancel denies the page at once, and the
						// cancel listener does the same for back or an outside tap.
						switch(button) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Custompage547641.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
						}
					}
				};
				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};

				new android.support.v7.app.AlertDialog.Builder(Custompage547641.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, onClickListener)
						.setNegativeButton(android.R.string.cancel, onClickListener)
						.setOnCancelListener(onCancelListener) // Detect 'back' button
						.create()
						.show();

				return;
			}

			// Permission not granted but no need to explain why, still we need to ask for permissions
			ActivityCompat.requestPermissions(Custompage547641.this, locationPermissions, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only answers its own request code while a prompt is pending; any other result goes to
		// the superclass.
		if(requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {

			// Access is granted only if every result is PERMISSION_GRANTED; for example, [GRANTED,
			// DENIED] sets true and then false and breaks, and an empty array (an interrupted
			// request) leaves false.
			boolean granted = false;
			if(grantResults.length > 0) {
				for (int i : grantResults) {
					if (i != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}

					granted = true;
				}
			}

			// Send to callback
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);

			// Clear out pending callback
			pendingGeoCallback = null;
			pendingGeoOrigin = null;

			return;
		}

		// Let super handle this
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Load content ad
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adContainer, AdPosition.NONE);
	}

	private final class PageClient extends WebViewClient 
    {

    	/**
    	 * The last URL the client routed, starting empty; an about:blank navigation reloads or
    	 * re-routes it.
    	 */
    	private String lastUrl = "";

        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
        {
        }
			
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is recorded and swallowed: returning true stops the WebView from
            // loading anything.
            if(url == null || url.equals(""))
            {
            	this.lastUrl = url;
                return true;
            }

            // The older String overload and the WebResourceRequest overload both funnel into
            // handleUrl.
            return handleUrl(view, Uri.parse(url));
        }
        
        /**
         * Checks run in a fixed order: URIs recognized by UriUtils.isMivorioUri, tel, sms/smsto,
         * mailto, geo, market, vnd.youtube, the external-browser mode, then in-WebView loading.
         * Returning true keeps the WebView from loading the URL itself.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
        	String scheme = uri.getScheme();
        	String url = uri.toString();
            if (UriUtils.isMivorioUri(uri)) {
                if (!IntentUtils.tryStartUri(Custompage547641.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
        	} else if("tel".equals(scheme)) {
            	// Only the scheme-specific part is passed on, so "tel:555" hands "555" to
            	// IntentFactory.buildUri.
            	Uri callUri = IntentFactory.buildUri(UriUtils.getSchemeSpecificPart(uri), 5432);
            launchActionUrl(Intent.ACTION_DIAL, callUri, R.string.dialer_not_available);
            return true;
            } else if (!useExternalBrowser && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri msgUri = IntentFactory.buildUri(uri, 5432);
            launchIntentUrl(msgUri, scheme);
            return true;
        	} else if("mailto".equals(scheme)) {
            launchActionUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
            return true;
        	} else if("geo".equals(scheme)) {
            launchActionUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            return true;
        	} else if("market".equals(scheme)) {
            launchActionUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            return true;
        	} else if("vnd.youtube".equals(scheme)) {
            launchActionUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
            return true;
        	} else if(useExternalBrowser) {
        		Uri normalizedUri = null;
        		try {
                    // In external mode a URI that UriUtils blocks returns false, so the WebView
                    // loads it itself instead of passing it to another app.
                    if (UriUtils.isBlockedUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    }

        			normalizedUri = IntentFactory.normalizeUri(uri);
        			String strNormalized = normalizedUri.toString();
        			try {
        				IntentUtils.openUrl(view.getContext(), strNormalized);
        			}
                    catch(android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
            		this.lastUrl = strNormalized;
        			return true;
            	} catch(Exception ex) {
                    // The message depends on how far the attempt got: a blocked URI shows its
                    // decoded display name, and a normalized URI is shown and recorded. Every
                    // other failure shows the original URI.
                    if (UriUtils.isBlockedUri(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.decodeUrl(UriUtils.getDisplayName(uri))), Toast.LENGTH_SHORT).show();
                    else if (normalizedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayName(normalizedUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = normalizedUri.toString();
                        return true;
                    }
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
            		return true;
            	}
        	} else {
        		// This asset URL is loaded by the WebView without replacing lastUrl.
        		if("file:///android_asset/webkit/".equals(url)) {
        			return false;
        		} else if("about:blank".equalsIgnoreCase(url)) {
            		// Retry load
            		Uri uriLastUrl = Uri.parse(this.lastUrl);
        			if(uriLastUrl != null) {
        				// If the last URL used a scheme that handleUrl sends to another app, it is
        				// routed again so that app opens; otherwise the WebView reloads it.
        				String lastScheme = uriLastUrl.getScheme();
        				if("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
        					// It's a special URL, let's load again
                            handleUrl(view, uriLastUrl);
                            return true;
        				} else {
        					view.loadUrl(this.lastUrl);
                            return true;
        				}
        			} else {
        				view.loadUrl(this.lastUrl);
                        return true;
        			}
            	} else {
                	// Ordinary URLs are recorded and left to the WebView, which loads them because
                	// false is returned.
                	this.lastUrl = url;
            		return false;
            	}
        	}
        }

        /**
         * Records the URL before launching so that a following about:blank retries it. Any
         * exception, not only a missing activity, shows the toast, and a resource id of 0
         * suppresses it.
         */
        private boolean launchActionUrl(String action, Uri uri, int errorMessageResId)
        {
        	this.lastUrl = uri.toString();
        	try
        	{
        		Intent intent = new Intent(action, uri);
        		startActivity(intent);
        		return true;
        	} catch(Exception ex)
        	{
        		if(errorMessageResId != 0)
        			Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
        		return false;
        	}
        }

        /**
         * The intent comes from IntentUtils.createIntent for the given scheme; on any failure a
         * generic no-app toast is shown.
         */
        private boolean launchIntentUrl(Uri uri, String scheme)
        {
        	this.lastUrl = uri.toString();
        	try
            {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch(Exception ex)
        	{
        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        		return false;
        	}
        }

        /**
         * Used on Android N and later; it routes through the same handleUrl as the String
         * overload.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();

            return handleUrl(view, uri);
        }

        /**
         * Clears the loading flag, collapses the refresh indicator and flushes cookies to storage.
         */
        public void onPageFinished(WebView view, String url)
        {
            pageLoading = false;
            if(refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

            CookieSyncManager.getInstance().sync();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The flag is set before updating the menu item, so a menu built later in the load
            // still shows the indicator.
            pageLoading = true;
            updateRefreshItem();
        }

        public void onLoadResource(WebView view, String url)
        {
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

    }
	
	protected void onPause()
	{
		super.onPause();
		// Pauses the WebView reflectively and stops cookie syncing; onResume reverses both in the
		// same order after the superclass call.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
}
