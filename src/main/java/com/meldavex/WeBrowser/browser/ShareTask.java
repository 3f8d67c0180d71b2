package com.meldavex.WeBrowser.browser;

/**
 * The field named url holds the share JSON. Any exception from sharing is dropped.
 */
final class ShareTask implements Runnable {

    final JavaScriptInterface jsInterface;
    final String url;

    ShareTask ( JavaScriptInterface jsi, String share ) {
        jsInterface = jsi;
        url = share;
    }

    @Override
    public final void run () {
        try {
            ShareHelper.share( jsInterface.context, url );
        } catch (Exception e) {
        }
    }
}
