/*
 * ShareSDK callback for one share attempt. Completion and cancel are ignored, while an error
 * becomes a toast through ShareHelper.showMessage showing the action code and exception text.
 */
package com.meldavex.WeBrowser.browser;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

final class ShareListener implements PlatformActionListener {

    @Override
    public final void onComplete ( Platform platform, int action, HashMap<String, Object> data ) {
    }

    @Override
    public final void onCancel ( Platform platform, int action ) {
    }

    @Override
    public final void onError ( Platform platform, int action, Throwable t ) {
        ShareHelper.showMessage ( "onError: " + action + " " + t.toString());
    }

}
