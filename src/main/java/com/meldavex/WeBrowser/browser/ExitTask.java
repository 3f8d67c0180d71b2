/*
 * Runnable that finishes the browser activity and then ends the whole process with exit code 0.
 */
package com.meldavex.WeBrowser.browser;

final class ExitTask implements Runnable {

    final WeBrowser browser;

    ExitTask ( WeBrowser bro ) {
        browser = bro;
    }

    @Override
    public final void run () {
        browser.finish();
        System.exit( 0 );
    }
}
