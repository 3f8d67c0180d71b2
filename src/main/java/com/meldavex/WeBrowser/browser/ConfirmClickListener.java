/*
 * Dialog button listener that calls the browser's downloadApk when its button is pressed, starting
 * the package download.
 */
package com.meldavex.WeBrowser.browser;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final WeBrowser browser;
    /**
     * 确认对话框
     */
    ConfirmClickListener ( final WeBrowser bro ) {
        browser = bro;
    }
    @Override
    public final void onClick ( DialogInterface dialog, int which ) {
        browser.downloadApk();
    }
}
