package com.meldavex.WeBrowser.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;
import org.robolectric.Robolectric;

/**
 * The host's part, for the start and the tests: runs the OA stand-in, starts WeBrowser under
 * Robolectric, and makes the page callbacks that Robolectric's WebView doesn't make.
 */
final class Host {

    /**
     * OaServer starts before the activity so WeBrowser's first requests reach it. Repeated calls
     * return the one running server.
     */
    static WeBrowser start(Intent intent) throws IOException {
        OaServer.start();
        return Robolectric.buildActivity(WeBrowser.class, intent).setup().get();
    }

    /** Runs the UI thread's messages until the condition holds; fails after about 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms each. Idling runs the UI queue, and the sleep gives worker threads
        // time to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that never held fails
        // the test.
        assertTrue(condition.getAsBoolean());
    }

    static String loadedUrl(WeBrowser browser) {
        // This is null until WeBrowser has loaded a page.
        return shadowOf(browser.webView).getLastLoadedUrl();
    }

    /** The page WebView loads completes: progress reaches 100, then the page is finished. */
    static void finishPage(WeBrowser browser) {
        WebView view = browser.webView;
        // Progress reaches 100 before the page is finished, the order WebView reports them in. The
        // idle then runs whatever the callbacks posted.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
