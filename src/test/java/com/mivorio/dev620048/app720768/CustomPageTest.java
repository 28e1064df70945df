/*
 * Runs every test once per custom page, opening each through HomeScreen.open with its home entry
 * index, then drives the page through Robolectric shadows. The tests cover its WebViewClient,
 * WebChromeClient, download listener, refresh item, back key and saved state. Started intents and
 * toasts are read from the shadow application. checkActivities(true) makes a start fail when no
 * registered activity matches it, which is how the no-app cases are produced.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom pages' jobs, each page opened from its home screen entry.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CustomPageTest {

    /**
     * "{1}" names each run after its page.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> pages() {
        // Each pair gives the home entry index and the page's class name. That name is also its
        // asset folder and the prefix of its string resources.
        return Arrays.asList(new Object[][]{ { 0, "Custompage547641" }, { 1, "Custompage547697" } });
    }

    private final int entry;
    private final String page;
    /**
     * Rebuilt before every test by openPage, so no state carries over between tests.
     */
    private ActivityController<Activity> controller;
    private WebView webView;
    private WebViewClient client;

    public CustomPageTest(int entry, String page) {
        this.entry = entry;
        this.page = page;
    }

    @Before
    public void openPage() throws Exception {
        controller = HomeScreen.open(entry);
        webView = (WebView) controller.get().findViewById(R.id.webView1);
        // The client is taken from the shadow, so its routing can be called directly without a
        // real page load.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Finds a string resource by a name known only at run time. For example,
     * "Custompage547641_webview_content" for the first page.
     */
    private String string(String name) {
        Activity activity = controller.get();
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * Each call removes one started intent and gives null when none is left, so the order of calls
     * matters.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadsItsStartPage() {
        // Together with the next assertion, this requires the page's content string to be exactly
        // its asset index.html URL.
        assertEquals(string(page + "_webview_content"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("file:///android_asset/" + page + "/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webLinksLoadInPlace() {
        // False means the WebView loads the link itself. That holds for web links and for the
        // page's own asset files.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/" + page + "/page2.html"));
        // Loading in place must start no other app.
        assertNull(nextStarted());
    }

    @Test
    public void appLinksGoToTheAppForThem() {
        // Each case is a link and the action expected for it: tel dials, smsto sends, and the rest
        // view.
        String[][] cases = {
            { "tel:+15555550100", Intent.ACTION_DIAL },
            { "sms:+15555550100", Intent.ACTION_VIEW },
            { "smsto:+15555550100", Intent.ACTION_SENDTO },
            { "mailto:hello@example.com", Intent.ACTION_VIEW },
            { "geo:48.8584,2.2945", Intent.ACTION_VIEW },
            { "market://details?id=x", Intent.ACTION_VIEW },
            { "vnd.youtube:abc", Intent.ACTION_VIEW },
        };
        for (String[] link : cases) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            Intent intent = nextStarted();
            assertEquals(link[0], link[1], intent.getAction());
            // Scheme and scheme-specific part are compared instead of whole Uris. For example,
            // "tel:+15555550100" must give "tel" and "+15555550100".
            assertEquals(link[0], Uri.parse(link[0]).getScheme(), intent.getData().getScheme());
            assertEquals(link[0], Uri.parse(link[0]).getSchemeSpecificPart(), intent.getData().getSchemeSpecificPart());
        }
    }

    @Test
    public void appLinksWithNoAppForThemShowWhy() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each link is paired with the name of the string its toast must show. Both sms and
        // vnd.youtube fall to the general no-app message.
        String[][] cases = {
            { "tel:+15555550100", "dialer_not_available" },
            { "sms:+15555550100", "no_app_found_to_open_url" },
            { "mailto:hello@example.com", "no_email_clients_configured" },
            { "geo:48.8584,2.2945", "no_app_found_to_open_map_location" },
            { "market://details?id=x", "no_app_found_to_open_market_link" },
            { "vnd.youtube:abc", "no_app_found_to_open_url" },
        };
        for (String[] link : cases) {
            // True even when nothing could start: the link counts as handled and only the toast
            // reports why.
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            assertEquals(link[0], string(link[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mivorioLinkOpensTheNamedScreenAtItsPath() {
        // Host "Custompage547697" names the screen, and the path "/page2.html", leading slash
        // included, becomes the NAVIGATION_PAGE extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Custompage547697/page2.html"));
        Intent intent = nextStarted();
        assertEquals(Custompage547697.class.getName(), intent.getComponent().getClassName());
        assertEquals("/page2.html", intent.getStringExtra(IntentUtils.NAVIGATION_PAGE));

        // Starting that screen from the intent shows that it loads the path under its own asset
        // folder.
        WebView opened = (WebView) Robolectric.buildActivity(Custompage547697.class, intent).setup().get()
                .findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Custompage547697/page2.html", shadowOf(opened).getLastLoadedUrl());

        // An unknown screen is still handled and not loaded. It shows failed_to_open_url with the
        // whole link filled in.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://NoSuchScreen/"));
        assertEquals(controller.get().getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen/"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankPageReplaysTheLastLink() {
        client.shouldOverrideUrlLoading(webView, "tel:+15555550100");
        // Takes the tel intent off the queue, so the next read sees only the replay.
        nextStarted();
        // After an app link, a blank page starts the same link again.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("+15555550100", nextStarted().getData().getSchemeSpecificPart());

        client.shouldOverrideUrlLoading(webView, "https://www.example.com/a");
        // After a web link, a blank page loads that link in the WebView instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://www.example.com/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsThePage() {
        // The refresh menu item must reload once.
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backWalksThePageHistoryBeforeLeaving() {
        ShadowWebView shadow = shadowOf(webView);
        // With history, back goes back a page instead of leaving.
        shadow.setCanGoBack(true);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(false);
        // With no history, a full down-and-up press finishes the activity, and goBack is not
        // called again.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseOpensAsALink() throws Exception {
        String url = "https://www.example.com/menu.pdf";
        // The arguments are url, user agent, content disposition "", MIME type and content length
        // 10. With no activity check, the typed intent starts.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent intent = nextStarted();
        assertEquals("application/pdf", intent.getType());
        assertEquals(url, intent.getDataString());

        // Only a browser, which takes https links of no given type.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, links);
        // No app takes this type, so a second intent with no type starts and reaches the https
        // browser.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/x-unknown", 10);
        intent = nextStarted();
        assertNull(intent.getType());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void locationRequestIsDeniedWithGeolocationOff() {
        // An array because the anonymous callback can only capture effectively final locals. It
        // records origin, allow and retain in that order.
        final Object[] answer = new Object[3];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = origin;
                        answer[1] = allow;
                        answer[2] = retain;
                    }
                });
        // The request is denied and not remembered.
        assertEquals(Arrays.asList("https://www.example.com", false, false), Arrays.asList(answer));
    }

    @Test
    public void savedPageIsRestoredOnRecreation() {
        String second = "file:///android_asset/" + page + "/page2.html";
        // Makes page2 the WebView's current entry before the state is saved.
        shadowOf(webView).pushEntryToHistory(second);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertTrue(state.containsKey("android:viewHierarchyState"));
        // Same class and intent, with setup(state) creating the activity from the saved bundle.
        ActivityController<? extends Activity> recreated = Robolectric
                .buildActivity(controller.get().getClass(), controller.getIntent())
                .setup(state);
        WebView restored = (WebView) recreated.get().findViewById(R.id.webView1);

        // The recreated page shows page2, not its start page.
        assertEquals(second, restored.getUrl());
    }
}
