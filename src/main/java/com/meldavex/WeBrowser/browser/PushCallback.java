/*
 * Handler callback that passes each what-100 message's object, as text, to the push service.
 * Returning false lets the handler's own handleMessage run as well.
 */
package com.meldavex.WeBrowser.browser;

import android.os.Handler;
import android.os.Message;

final class PushCallback implements Handler.Callback {

    final PushService service;

    PushCallback ( PushService pushService ) {
        service = pushService;
    }

    @Override
    public final boolean handleMessage ( Message msg ) {
        switch (msg.what) {
            case 100:
                service.handlePushMessage( msg.obj.toString() );
                break;
            default:
                break;
        }
        return false;
    }
}
