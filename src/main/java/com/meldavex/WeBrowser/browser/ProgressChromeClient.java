package com.meldavex.WeBrowser.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

    final WeBrowser browser;

    ProgressChromeClient ( WeBrowser bro ) {
        browser = bro;
    }

    @Override
    public final void onProgressChanged ( WebView view, int progress ) {
        browser.activity.setTitle( R.string.net_loading );
        // Every page reaching 100% asks for the splash to be hidden. The second completed load
        // starts the version check. pagesLoaded stops at 2, so that check starts only once.
        if (progress == 100) {
            browser.handler.sendEmptyMessage( 1004 );
            if (browser.pagesLoaded < 2) {
                browser.pagesLoaded++;
                if (browser.pagesLoaded == 2) {
                    new Thread(new VersionCheckTask( this )).start();
                }
            }
        }
        // setProgress expects 0 to 10000, so 50% becomes 5000.
        browser.activity.setProgress(progress * 100);
    }
}
