package com.meldavex.WeBrowser.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Codes: 200 loads "openurl", 404 shows a load failure, 1001 flags an update, and 1002 (version
 * answer unreadable) goes on as loginMain, as an up-to-date check does. 1003 reports a failed
 * download, then calls loginMain too. 1004 hides the splash and 1005 clears exitPending.
 */
final class BrowserHandler extends Handler {

    final WeBrowser browser;

    BrowserHandler ( WeBrowser bro ) {
        browser = bro;
    }

    @Override
    public final void handleMessage ( Message msg ) {
        WeBrowser.log( "handleMessage" );
        super.handleMessage(msg);
        switch (msg.what) {
            case 200:
                String url = msg.getData().getString( "openurl" );
                browser.webView.loadUrl( url );
                break;
            case 404:
                Toast.makeText ( browser, "加载失败 ！", Toast.LENGTH_LONG ).show();
                break;
            case 1001:
                browser.updateAvailable = true;
                break;
            case 1002:
                WeBrowser.loginMain();
                break;
            case 1003:
                Toast.makeText( browser.getApplicationContext(), "下载新版本失败:" + browser.serverHost, Toast.LENGTH_LONG ).show();
                WeBrowser.loginMain();
                break;
            case 1004:
                // 1004 is sent every time a page reaches 100%. This block runs only while
                // fadeOutAnim is non-null.
                if(browser.fadeOutAnim != null) {
                    View splash = browser.findViewById( R.id.splashscreen );
                    splash.startAnimation( browser.fadeOutAnim );
                    splash.setVisibility( View.GONE );
                    WeBrowser.clearFadeOutAnim( browser );
                }
                break;
            case 1005:
                browser.exitPending = false;
                break;
            default:
                break;
        }
    }
}
