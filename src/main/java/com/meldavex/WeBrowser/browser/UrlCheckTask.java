/*
 * Runnable that fetches a URL's status and messages the browser handler. Status 404 sends what
 * 404; any other status sends what 200 with the URL under openurl.
 */
package com.meldavex.WeBrowser.browser;

import android.os.Bundle;
import android.os.Message;

final class UrlCheckTask implements Runnable {

    final WeBrowser browser;
    final String url;

    UrlCheckTask ( WeBrowser bro, String u ) {
        browser = bro;
        url = u;
    }

    @Override
    public final void run () {
        Message msg = new Message();
        if (WeBrowser.getResponseStatus( url ) == 404) {
            msg.what = 404;
        } else {
            Bundle b = new Bundle();
            b.putString( "openurl", url );
            msg.setData( b );
            msg.what = 200;
        }
        browser.handler.sendMessage( msg );
    }
}
