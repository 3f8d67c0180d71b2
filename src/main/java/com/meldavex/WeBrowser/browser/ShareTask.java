/*
 * Runnable wrapping a single ShareHelper.share call with the JavaScript interface's context and
 * the given JSON, so a share can be run on a chosen thread.
 */
package com.meldavex.WeBrowser.browser;

/**
 * Any exception from sharing is dropped.
 */
final class ShareTask implements Runnable {

    final JavaScriptInterface jsInterface;
    final String json;

    ShareTask ( JavaScriptInterface jsi, String share ) {
        jsInterface = jsi;
        json = share;
    }

    @Override
    public final void run () {
        try {
            ShareHelper.share( jsInterface.context, json );
        } catch (Exception e) {
        }
    }
}
