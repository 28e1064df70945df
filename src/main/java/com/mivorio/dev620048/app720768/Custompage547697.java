/*
 * Shows one web page in a WebView, taking it from a navigation-page intent extra, from saved
 * state, or from a string resource, in that order. PageWebViewClient.handleUrl routes each link by
 * scheme: some open other apps, some load in the view. It records lastUrl so that an about:blank
 * navigation can return to it. PageChromeClient answers geolocation prompts; when a runtime
 * permission is needed it stores the callback and origin in fields, and onRequestPermissionsResult
 * with request code 1 answers and clears them. Pause and resume also pause the WebView and start
 * or stop cookie syncing, and the refresh menu item stays expanded while a page loads.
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
import android.view.MenuItem;
import android.webkit.CookieManager;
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
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity class used to display the custom page in a web view.
 */
public class Custompage547697 extends MivorioActivity {
  /**
   * The web view control.
   */
  WebView webView;
  /**
   * The refresh menu item.
   */
  MenuItem refreshItem;

  /**
   * Filled once in onCreate from AppStateHelper.getThemeResId.
   */
  int themeResId = -1;

  private int pendingState = -1;

  /**
   * Not reassigned in this class. While false, sms and smsto links go to launchIntentForUri and
   * ordinary links load in the view. When true, every link not caught by an earlier scheme check
   * is opened outside the WebView.
   */
  private boolean useExternalHandler = false;

  /**
   * Set true in onPageStarted and false in onPageFinished, so onCreateOptionsMenu can expand the
   * refresh item when the menu is built mid-load.
   */
  private boolean pageLoading = false;

  /**
   * Gates both the WebView geolocation setting in onCreate and the prompt handling in
   * PageChromeClient; while false, every prompt is denied at once.
   */
  private boolean geolocationEnabled = false;

  /**
   * Drives the zoom support, built-in zoom, overview mode and wide viewport settings together in
   * onCreate.
   */
  private boolean zoomEnabled = true;

  // Pending geolocation request, answered once the runtime permission result arrives.
  private GeolocationPermissions.Callback geoCallback = null;
  /**
   * Set and cleared together with geoCallback; onRequestPermissionsResult answers only when both
   * are non-null.
   */
  private String geoOrigin = null;

  /**
   * Requested together under request code 1; the prompt is allowed only if every entry comes back
   * granted.
   */
  private static String[] locationPermissions = new String[] {
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
  };

  /**
   * Static, so one checker is shared by all instances of this activity.
   */
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

  @Override
  protected boolean isParentReachable() {
    // The parent is reachable only when the "material" theme is enabled.
    return themeChecker.isThemeEnabled(this, "material");
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Custom Page";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Custompage547697_activity_title);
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
  protected boolean isDetailActivity() {
    return false;
  }

  /** Initialize the Android activity state. */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // -1 marks the theme as not yet looked up.
    if (themeResId == -1) {
      themeResId = AppStateHelper.getThemeResId(this);
    }

    setToolbarTitle(R.string.Custompage547697_activity_title);

    // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
    // onPageFinished.
    CookieSyncManager.createInstance(this);

    // Set up the view for rendering web page content.
    webView = this.findViewById(R.id.webView1);

    webView.setWebChromeClient(new PageChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new PageWebViewClient());
    // Enable full JavaScript support.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Built from the package name; for a package "a.b" the path is "/data/data/a.b/databases/".
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    // API 21 and above only: compatibility mode lets secure pages load some insecure content, and
    // third-party cookies are accepted for this view.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings()
          .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    // Show zoom controls if zooming is enabled.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    // Pinch zoom still works through setBuiltInZoomControls, but no on-screen zoom buttons are
    // drawn.
    webView.getSettings().setDisplayZoomControls(false);

    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    // Downloads are handed to another app as ACTION_VIEW with the URL and MIME type. If no
    // activity accepts that intent, IntentUtils.openUrl is tried with the bare URL.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(
          final String urlString,
          final String ignoredUserAgent,
          final String contentDisposition,
          final String mimetype,
          final long contentLength) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(urlString), mimetype);
        try {
          Custompage547697.this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          IntentUtils.openUrl(webView.getContext(), urlString);
        }
      }
    });

    // Load the requested URL based on the intent, a Bundle previous state, or default content.
    String navPage = "";
    Intent intent = getIntent();
    if (intent != null) {
      navPage = intent.getStringExtra("com.mivorio.dev620048.app720768.NAVIGATION_PAGE");
    }

    // A null or empty extra falls back to the saved state when the activity is being recreated,
    // else to the default URL from resources.
    if (navPage == null || navPage.equals("")) {
      if (bundle != null) {
        webView.restoreState(bundle);
      } else {
        webView.loadUrl(getString(R.string.Custompage547697_webview_content));
      }
    } else {
      String url = "file:///android_asset/" + "Custompage547697" + navPage;
      webView.loadUrl(url);
    }

    // Load the initial ad.
    AdLoader.loadAd(
        this,
        findViewById(R.id.contentAdLayout),
        AdPosition.NONE);
  }

  /** Saves the state of the webView. */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // Stores the back-forward list that onCreate restores when no navigation page is given.
    webView.saveState(bundle);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /** Handles the user pressing the back button. */
  @Override
  public void onBackPressed() {
    // Call the base class.
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Called by reflection: if the lookup or call throws, the step is skipped silently and the
    // activity still pauses.
    invokeWebViewMethod("onPause");
    // Stops background cookie syncing while the activity is not in front; onResume starts it
    // again.
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onResume() {
    super.onResume();

    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
  }

  /** Calls the named no-argument WebView method by reflection, if it exists. */
  private void invokeWebViewMethod(String methodName) {
    if (webView != null) {
      try {
        // getMethod finds only public methods, so a missing or hidden method throws
        // NoSuchMethodException, which is ignored below.
        Method m = WebView.class.getMethod(methodName);
        m.invoke(webView);
      } catch (NoSuchMethodException e) {
        // ignored.
      } catch (IllegalAccessException e) {
        // ignored.
      } catch (InvocationTargetException e) {
        // ignored.
      }
    }
  }

  /**
   * Called when the activity is no longer visible to the user.
   */
  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void setContentView() {
    this.setContentView(R.layout.webview_main);
  }

  /** Initializes the options menu when a menu button is pressed. */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Inflate the main menu.
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);

    // Kept so page-load callbacks can expand or collapse it; it stays null until the menu is
    // created.
    refreshItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      updateRefreshIcon();
    }

    return super.onCreateOptionsMenu(menu);
  }

  /** Handles selections of the menu items. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          // Reloading fires onPageStarted and onPageFinished again, which expand and then collapse
          // the refresh item.
          webView.reload();
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The expanded action view of the refresh item serves as the loading indicator; nothing happens
   * before the menu exists.
   */
  protected final void updateRefreshIcon() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first walks the WebView history; only when there is nothing to go back to does the
    // activity handle the key.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Intercepts navigations. Every path through handleUrl decides whether the WebView loads a URL
   * or another app gets it, and records the URL in lastUrl.
   */
  private final class PageWebViewClient extends WebViewClient {

    /**
     * The last URL handled or loaded; handleUrl reads it when the page turns into about:blank.
     */
    String lastUrl = "";

    /* Decides whether the web view loads the URL itself (false) or whether it is handled here,
     * e.g. by launching another app (true).
     */
    private boolean handleUrl(WebView view, Uri uri) {
      // Checks run in order: the app's own URIs, then fixed schemes, then the external-handler
      // branch, then special pages. This means tel, mailto, geo, market and vnd.youtube links
      // always leave the WebView, even when useExternalHandler is true.
      String scheme = uri.getScheme();
      String urlString = uri.toString();

      // Mivorio URI intercepts are always done.
      if (UriUtils.isMivorioUri(uri)) {
        // Whether or not the start works, true is returned so the WebView never loads this URI
        // itself.
        if (!IntentUtils.tryStartUri(Custompage547697.this, uri)) {
          Toast.makeText(
              getApplicationContext(),
              getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)),
              Toast.LENGTH_SHORT)
              .show();
        }
        lastUrl = uri.toString();
        return true;
      }

      if ("tel".equals(scheme)) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        launchIntentWithFallback(
            Intent.ACTION_DIAL,
            IntentFactory.buildUri(UriUtils.getSchemeSpecificPart(uri), 5432),
            R.string.dialer_not_available);
        return true;
      }

      // With useExternalHandler true, sms links skip this branch and are opened by the generic
      // external branch below.
      if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
        return true;
      }

      if ("mailto".equals(scheme)) {
        launchIntentWithFallback(
            Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }

      if ("geo".equals(scheme)) {
        launchIntentWithFallback(
            Intent.ACTION_VIEW,
            IntentFactory.buildUri(uri, 5418),
            R.string.no_app_found_to_open_map_location);
        return true;
      }

      if ("market".equals(scheme)) {
        launchIntentWithFallback(
            Intent.ACTION_VIEW,
            IntentFactory.buildUri(uri, 5432),
            R.string.no_app_found_to_open_market_link);
        return true;
      }


      if ("vnd.youtube".equals(scheme)) {
        launchIntentWithFallback(
            Intent.ACTION_VIEW,
            IntentFactory.buildUri(uri, 5383),
            R.string.no_app_found_to_open_url);
        return true;
      }

      if (useExternalHandler) {

        Uri fixedUri = null;  // fixed url, if available.
        String urlOpened = null;
        try {
          // Blocked URIs return false and so load inside the WebView instead of going to another
          // app.
          if (UriUtils.isBlockedUri(uri)) {
            lastUrl = urlString;
            return false;
          }

          // If normalization throws, fixedUri stays null and the code after the catch chooses
          // which name to show in the toast.
          fixedUri = IntentFactory.normalizeUri(uri);
          urlOpened = fixedUri.toString();

          try {
            IntentUtils.openUrl(view.getContext(), urlOpened);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(
                getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                .show();
          }
          lastUrl = urlOpened;
          return true;
        } catch (Exception ex) {
          // ignored.
        }

        // Reached only when the try block threw. The toast shows the decoded blocked URI, else the
        // normalized URI if normalization worked, else the raw URI.
        if (UriUtils.isBlockedUri(uri)) {
          Toast.makeText(
              getApplicationContext(),
              getString(R.string.failed_to_open_url, UriUtils.decodeUrl(UriUtils.getDisplayName(uri))),
              Toast.LENGTH_SHORT)
              .show();
          lastUrl = urlString;
          return true;
        }

        if (fixedUri != null) {
          Toast.makeText(
              getApplicationContext(),
              getString(R.string.failed_to_open_url, UriUtils.getDisplayName(fixedUri)),
              Toast.LENGTH_SHORT)
              .show();
          lastUrl = urlOpened;
          return true;
        }

        Toast.makeText(
            getApplicationContext(),
            getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)),
            Toast.LENGTH_SHORT)
            .show();
        lastUrl = urlString;
        return true;
      }

      // This asset URL is always left for the WebView to load.
      if ("file:///android_asset/webkit/".equals(urlString)) {
        return false;
      }

      if ("about:blank".equalsIgnoreCase(urlString)) {
        // Go back to the last URL instead of showing the blank page.
        Uri last = Uri.parse(lastUrl);
        // When lastUrl used an externally handled scheme, the app is launched again rather than
        // loading that scheme in the view. Any other lastUrl is reloaded in place of the blank
        // page.
        if (last != null) {
          final String lastScheme = last.getScheme();
          if ("mivorio".equals(lastScheme)
              || "tel".equals(lastScheme)
              || "mailto".equals(lastScheme)
              || "geo".equals(lastScheme)
              || "market".equals(lastScheme)
              || "vnd.youtube".equals(lastScheme)
              || "sms".equals(lastScheme)
              || "smsto".equals(lastScheme)) {
            // This cannot recurse again on about:blank because last has one of the listed schemes.
            handleUrl(view, last);
            return true;
          }
        }
        view.loadUrl(lastUrl);
        return true;
      }

      // An ordinary URL: record it and let the WebView load it.
      lastUrl = urlString;
      return false;
    }

    /**
     * Sets lastUrl before launching, so about:blank can return to the URI even when the launch
     * fails. Any exception is caught, and the toast shows only for a non-zero message id.
     */
    private boolean launchIntentWithFallback(
        final String intentAction,
        final Uri uri,
        final int messageToDisplayIfRequestCantBeFulfilled) {
      lastUrl = uri.toString();
      try {
        Intent intent = new Intent(intentAction, uri);
        Custompage547697.this.startActivity(intent);
        return true;
      } catch (Exception ex) {
        if (messageToDisplayIfRequestCantBeFulfilled != 0) {
          Toast.makeText(
              getApplicationContext(), messageToDisplayIfRequestCantBeFulfilled, Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }

    /**
     * Like launchIntentWithFallback, but the intent comes from IntentUtils.createIntent and the
     * failure toast is fixed.
     */
    private boolean launchIntentForUri(final Uri uri, final String scheme) {
      lastUrl = uri.toString();
      try {
        Intent intent = IntentUtils.createIntent(uri, scheme);
        Custompage547697.this.startActivity(intent);
        return true;
      } catch (Exception ex) {
        Toast.makeText(
            getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Clearing the flag means a menu created after this point leaves the refresh item collapsed.
      pageLoading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }

      // Flush cookie changes.
      CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      // Set before updateRefreshIcon so both the flag and the icon show loading even when the menu
      // does not yet exist.
      pageLoading = true;

      updateRefreshIcon();
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
      // noop.
    }

    /**
     * Used on API 24 and above; older versions call the String overload. Both end in handleUrl.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      Uri uri = request.getUrl();
      return handleUrl(view, uri);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
      // A null or empty URL is overridden so nothing loads.
      if (urlString == null || urlString.equals("")) {
        lastUrl = urlString;
        // Always override an empty URL.
        return true;
      }
      return handleUrl(view, Uri.parse(urlString));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedError(
        final WebView view, final int errorCode, final String description, final String failingUrl) {}
  }

  /**
   * Handles storage quota and geolocation requests from page scripts.
   */
  private final class PageChromeClient extends WebChromeClient {

    @Override
    public void onExceededDatabaseQuota(
        String url, String databaseIdentifier, long currentQuota, long estimatedSize,
        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants double the estimated size; for example, a 5 MB estimate gets a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      if (!geolocationEnabled) {
        callback.invoke(origin, false, false);
        return;
      }

      // Both location permissions must already be granted to allow at once; the false retain flag
      // means the answer is not remembered for the origin.
      if (android.support.v4.content.ContextCompat.checkSelfPermission(
          Custompage547697.this, Manifest.permission.ACCESS_FINE_LOCATION)
          == PackageManager.PERMISSION_GRANTED
          && android.support.v4.content.ContextCompat.checkSelfPermission(
          Custompage547697.this, Manifest.permission.ACCESS_COARSE_LOCATION)
          == PackageManager.PERMISSION_GRANTED) {
        callback.invoke(origin, true, false);
        return;
      }

      // Remember the request until the runtime permission result arrives.
      geoCallback = callback;
      geoOrigin = origin;

      // When a rationale is due, a dialog runs first. OK requests the permissions, while Cancel or
      // dismissing the dialog denies the pending prompt.
      if (ActivityCompat.shouldShowRequestPermissionRationale(
          Custompage547697.this, Manifest.permission.ACCESS_FINE_LOCATION)
          || ActivityCompat.shouldShowRequestPermissionRationale(
          Custompage547697.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

        final String message = getString(R.string.location_permission_request);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(
                  Custompage547697.this, locationPermissions, 1);
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              geoCallback.invoke(geoOrigin, false, false);
              break;
            default:
              break;
            }
          }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            geoCallback.invoke(geoOrigin, false, false);
          }
        };

        new android.support.v7.app.AlertDialog.Builder(Custompage547697.this)
            .setMessage(message).setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();

        return;
      }

      // No rationale is due, so permissions are requested directly and the answer comes in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(Custompage547697.this, locationPermissions, 1);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String permissions[],
      int[] grantResults) {
    switch (requestCode) {
      case 1: {
        // Answers only when a prompt is pending; otherwise code 1 results go to the superclass
        // like any other request.
        boolean isComplete = geoCallback != null && geoOrigin != null;
        if (isComplete) {
          boolean result = false;
          // An empty result array, as from an interrupted request, leaves result false; otherwise
          // one non-granted entry is enough to deny.
          if (grantResults.length > 0) {
            result = true;
            for (int value : grantResults) {
              if (value != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
              }
            }
          }

          geoCallback.invoke(geoOrigin, result, false);
          // Cleared so that a later result with code 1 and no pending prompt falls through to the
          // superclass.
          geoCallback = null;
          geoOrigin = null;
        } else {
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Parent class names come from a resource array instead of being fixed in code.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Loads the ad into the same layout and position as onCreate.
    AdLoader.loadAd(
        this,
        findViewById(R.id.contentAdLayout),
        AdPosition.NONE);
  }
}
