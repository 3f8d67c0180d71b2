/*
 * Dialog button listener with an empty click handler, so pressing this button runs no browser
 * action of its own.
 */
package com.meldavex.WeBrowser.browser;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final WeBrowser browser;
    /**
     * 取消对话框
     */
    CancelClickListener ( final WeBrowser bro ) {
        browser = bro;
    }
    @Override
    public final void onClick ( DialogInterface dialog, int which ) {
    }
}
