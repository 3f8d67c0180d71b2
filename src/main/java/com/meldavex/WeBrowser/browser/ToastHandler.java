/*
 * Handler that shows the message's msg string as a long toast, using the context stored by
 * ShareHelper, so share must have run first.
 */
package com.meldavex.WeBrowser.browser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {

    @Override
    public final void handleMessage ( Message msg ) {
        super.handleMessage(msg);
        Bundle b = msg.getData();
        String text = b.getString ( "msg" );
        Toast.makeText(ShareHelper.context, text, Toast.LENGTH_LONG).show();
    }
}
