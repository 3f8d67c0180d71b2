/*
 * Exercises WeBrowser as an activity under Robolectric against the local OA server at
 * localhost:8096. It covers start-up and the push-service start, start-up failures, intents from
 * notifications, page completion, the update offer and its install, the foot-bar menu, the back
 * key and payment results. Each test starts its own activity; the server is started once and
 * shared. Page completion is driven with Host.finishPage, because the WebView here makes no page
 * callbacks.
 */
package com.meldavex.WeBrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import oaserver.OaServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeBrowserTest {

    /**
     * The base of the OA pages for server localhost:8096 and sid "oa", as the loaded URLs show.
     */
    static final String OA = "http://localhost:8096/oa/";

    /**
     * The application is shared by every activity in a test, so its preferences and recorded
     * service starts carry over between them.
     */
    final Application app = RuntimeEnvironment.getApplication();

    WeBrowser startWithServer(String server) throws Exception {
        // WeBrowser reads the server address from shareDat under "server3g"; it is written before
        // the start so that onCreate uses it.
        app.getSharedPreferences("shareDat", Context.MODE_PRIVATE).edit().putString("server3g", server).commit();
        return Host.start(new Intent());
    }

    WeBrowser startAtHome() throws Exception {
        WeBrowser browser = Host.start(new Intent());
        // The home page is loaded some time after start, not within setup, so the test polls for
        // it.
        Host.await(() -> Host.loadedUrl(browser) != null);
        return browser;
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message of the last dialog shown, or null when no dialog was shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startLoadsHomePageAndStartsPushService() throws Exception {
        WeBrowser browser = startAtHome();
        // The home page is _webrowser_page3.wml under the sid path.
        assertEquals(OA + "_webrowser_page3.wml", Host.loadedUrl(browser));
        // The app's suffix is appended to the user agent that WebView already has.
        assertTrue(browser.webView.getSettings().getUserAgentString().endsWith(" Timewe WeBrowser 1.0"));
        assertTrue(browser.webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(browser.webView).getJavascriptInterface("androidBridge") instanceof JavaScriptInterface);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        assertEquals("oa", service.getStringExtra("sid"));
        // PushService later splits "svr" on ':' and keeps only the host.
        assertEquals("localhost:8096", service.getStringExtra("svr"));
    }

    @Test
    public void startDoesNotStartPushServiceThatRuns() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        // ActivityManager reports a running PushService, so the start must skip startService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        Host.start(new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startReportsMissingHomePageEmptyServerAndNoNetwork() throws Exception {
        // The server path has no home page, so the load failure is shown as a toast and no URL is
        // loaded.
        WeBrowser missing = startWithServer("localhost:8096/none");
        Host.await(() -> "加载失败 ！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.loadedUrl(missing));

        WeBrowser empty = startWithServer("");
        // An empty address gives a dialog asking for one to be set from the menu, and no load.
        assertEquals("请先访问菜单指定移动OA服务地址", dialogMessage());
        assertNull(Host.loadedUrl(empty));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The time is taken before the start, so the delay of 5000 to 5100 ms leaves room for the
        // time spent in onCreate.
        long before = SystemClock.uptimeMillis();
        WeBrowser offline = startWithServer("localhost:8096");
        assertEquals("请在连网后开启应用 ！", ShadowToast.getTextOfLatestToast());
        // ExitTask, 5 s after onCreate, ends the process: it is seen queued, not run.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - before;
        assertTrue(delay >= 5000 && delay < 5100);
        assertNull(Host.loadedUrl(offline));
    }

    @Test
    public void pushIntentOpensItsServerPageOnce() throws Exception {
        // Extras of the kind a push notification's intent carries.
        Intent push = new Intent().putExtra("sid", "oa").putExtra("page", "5");
        WeBrowser browser = Host.start(push);
        Host.await(() -> Host.loadedUrl(browser) != null);
        assertEquals(OA + "_webrowser_page5.wml", Host.loadedUrl(browser));
        // The test's own intent object shows the mark, so the activity writes pushbundleused into
        // the intent it received.
        assertEquals("true", push.getStringExtra("pushbundleused"));

        WeBrowser again = Host.start(push);
        // There is nothing to poll for when no load is expected, so the test waits a fixed 300 ms
        // and runs the queue before checking that the used intent opened nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.loadedUrl(again));

        // A url extra on the OA server is opened exactly as given.
        WeBrowser byUrl = Host.start(new Intent().putExtra("url", OA + "todo.wml"));
        Host.await(() -> Host.loadedUrl(byUrl) != null);
        assertEquals(OA + "todo.wml", Host.loadedUrl(byUrl));

        // A page off the OA server is not opened; the home page is.
        WeBrowser foreign = Host.start(new Intent().putExtra("url", "http://other.invalid/todo.wml"));
        Host.await(() -> Host.loadedUrl(foreign) != null);
        // The foreign URL is ignored and start falls back to the home page.
        assertEquals(OA + "_webrowser_page3.wml", Host.loadedUrl(foreign));
    }

    @Test
    public void finishedPagesHideSplashOnceAndBuildFootBarOnce() throws Exception {
        WeBrowser browser = startAtHome();
        View splash = browser.findViewById(R.id.splashscreen);
        // The first finish hides the splash, and fadeOutAnim is null afterwards.
        Host.finishPage(browser);
        assertEquals(View.GONE, splash.getVisibility());
        assertNull(browser.fadeOutAnim);
        // A second finish must not build the foot bar again; the count of 2 below would grow if it
        // did.
        Host.finishPage(browser);
        assertEquals("WeBrowser", browser.getTitle().toString());
        // Once the page is finished, the title is the app name and the progress text is cleared.
        assertEquals("", ((TextView) browser.findViewById(R.id.progresstxt)).getText().toString());
        assertEquals(2, ((LinearLayout) browser.findViewById(R.id.footBar)).getChildCount());
    }

    @Test
    public void newerServerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        // The server's version answer is rewritten to versionCode 2 for this test, and the finally
        // block restores the shipped bytes so other tests see them.
        File answer = new File(OaServer.start().root, "oa/webrowserapkver/WeBrowser");
        byte[] shipped = Files.readAllBytes(answer.toPath());
        Files.write(answer.toPath(), "{versionCode:2}".getBytes());
        WeBrowser browser;
        try {
            browser = startAtHome();
            Host.finishPage(browser);
            Host.finishPage(browser);
            // The version check finishes in the background, so updateAvailable is polled.
            Host.await(() -> browser.updateAvailable);
        } finally {
            Files.write(answer.toPath(), shipped);
        }
        // The offer dialog appears on the finish after updateAvailable is set.
        Host.finishPage(browser);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        // The positive button queues the APK with DownloadManager and keeps the id in downloadId.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager.Request request = shadowOf(browser.downloadManager).getRequest(browser.downloadId);
        // The APK name is built from the address without its ':' and from the sid: localhost:8096
        // and oa give Webrowser-localhost8096-oa.apk.
        assertEquals(OA + "images/cd/Webrowser-localhost8096-oa.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The request is marked successful before the completion broadcast, and the receiver then
        // opens the APK with the package-archive type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameOrUnreadableServerVersionOffersNoUpdate() throws Exception {
        // An equal version and a server path with no version file must both give no offer.
        for (String server : new String[] { "localhost:8096", "localhost:8096/none" }) {
            ShadowLog.clear();
            WeBrowser browser = startWithServer(server);
            Host.finishPage(browser);
            Host.finishPage(browser);
            // The app's LoginMain log line is awaited, then one more finish follows; that is the
            // point at which the test above saw the offer.
            Host.await(() -> ShadowLog.getLogsForTag("WEBROWSER").stream().anyMatch(l -> l.msg.equals("LoginMain")));
            Host.finishPage(browser);
            assertFalse(browser.updateAvailable);
            assertNull(dialogMessage());
        }
    }

    @Test
    public void footBarMenuLoadsUrlsAndSubmenus() throws Exception {
        WeBrowser browser = startAtHome();
        Host.finishPage(browser);
        LinearLayout footBar = browser.findViewById(R.id.footBar);
        assertEquals("通知", ((TextView) footBar.getChildAt(0)).getText().toString());
        // The first entry loads its URL directly.
        footBar.getChildAt(0).performClick();
        assertEquals(OA + "notice.wml", Host.loadedUrl(browser));
        browser.closeOptionsMenu();

        // The second entry opens the options menu with its own items.
        footBar.getChildAt(1).performClick();
        Menu menu = shadowOf(browser).getOptionsMenu();
        assertEquals("待办", menu.getItem(0).getTitle().toString());
        browser.onOptionsItemSelected(menu.getItem(0));
        assertEquals(OA + "todo.wml", Host.loadedUrl(browser));
        browser.closeOptionsMenu();

        // Once the foot-bar menu is closed, the plain options menu has exit at index 1, and its
        // item 0 reloads the page.
        browser.openOptionsMenu();
        menu = shadowOf(browser).getOptionsMenu();
        assertEquals("退出", menu.getItem(1).getTitle().toString());
        browser.onOptionsItemSelected(menu.getItem(0));
        assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
    }

    /** WeBrowser whose first foot-bar entry, menu_0_1, has no name string. */
    public static class UnnamedEntryBrowser extends WeBrowser {
        /**
         * Wrapped once and reused, so every resource lookup goes through the override.
         */
        Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Only menu_0_1_n is reported as missing; 0 is what getIdentifier returns
                        // when a resource does not exist.
                        return name.equals("menu_0_1_n") ? 0 : super.getIdentifier(name, type, pkg);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void footBarLeavesOutEntryWithoutName() throws Exception {
        OaServer.start();
        // This activity class differs from WeBrowser, so it is built directly instead of through
        // Host.start, and the server must already be running.
        WeBrowser browser = Robolectric.buildActivity(UnnamedEntryBrowser.class).setup().get();
        Host.await(() -> Host.loadedUrl(browser) != null);
        Host.finishPage(browser);
        LinearLayout footBar = browser.findViewById(R.id.footBar);
        assertEquals(1, footBar.getChildCount());
        footBar.getChildAt(0).performClick();
        assertEquals("待办", shadowOf(browser).getOptionsMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void backKeyGoesBackThenAsksTwiceBeforeExit() throws Exception {
        WeBrowser browser = startAtHome();
        // Two history entries, so the first back press has a page to go back to.
        shadowOf(browser.webView).pushEntryToHistory(OA + "_webrowser_page3.wml");
        shadowOf(browser.webView).pushEntryToHistory(OA + "todo.wml");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With history present, back goes back in WebView and shows no toast.
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press with nothing left to go back to shows the toast and arms the exit.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.exitPending);
        // A second press now would end the process; after 2 s the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(browser.exitPending);
    }

    @Test
    public void paymentResultIsToldAndNoDataOpensOrderList() throws Exception {
        WeBrowser browser = startAtHome();
        String[][] cases = { { "1", "支付成功！" }, { "0", "支付失败！" },
                { "-1", "你已取消了本次订单的支付！" }, { "7", "未知返回！7" } };
        for (String[] c : cases) {
            browser.onActivityResult(1, 0, new Intent().putExtra("pay_result", c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Request code 191 with no data loads the order list page.
        browser.onActivityResult(191, 0, null);
        Host.await(() -> (OA + "SC_orderlist").equals(Host.loadedUrl(browser)));
    }
}
