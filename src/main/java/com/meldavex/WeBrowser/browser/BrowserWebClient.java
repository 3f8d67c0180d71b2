package com.meldavex.WeBrowser.browser;

import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the splash after each finished page, and saves the files that pages offer for download.
 */
final class BrowserWebClient extends WebViewClient implements DownloadListener {

    final WeBrowser browser;

    BrowserWebClient ( WeBrowser bro ) {
        browser = bro;
    }

    @Override
    public final void onPageFinished ( WebView view, String url ) {
        // The splash is hidden on every finished page, not only the first; the tests expect a
        // repeated call to leave the page as it was.
        super.onPageFinished( view, url );
        WeBrowser.hideSplash( browser );
    }

    /** WebView hands the header's UTF-8 bytes over read as Latin-1; unicodeToUtf8 restores them. */
    @Override
    public final void onDownloadStart ( String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength ) {
        // A null header stays null, and resolveFileName then takes the name from the URL or the
        // MIME type.
        String header = contentDisposition == null ? null : WeBrowser.unicodeToUtf8( contentDisposition );
        String name = WeBrowser.resolveFileName( url, header, mimetype );
        // The cookies are handed to the fetch so that it can carry the page's session.
        String cookie = CookieManager.getInstance().getCookie( url );
        // Each download replaces loaderThread, so the field holds only the latest thread; earlier
        // ones keep running.
        browser.loaderThread = new Thread( new FileDownloadTask( browser, url, name, cookie, userAgent ) );
        browser.loaderThread.start();
    }
}
