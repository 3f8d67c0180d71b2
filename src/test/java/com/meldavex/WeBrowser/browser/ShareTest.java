/*
 * Calls the page's JavaScript bridge the way page script does, and checks which share action each
 * ityp picks. sendJson starts a WeBrowser on the first call and reuses it afterwards. Before each
 * call it resets toasts, and after the call it runs the UI queue, so the returned toast text
 * belongs to that call.
 */
package com.meldavex.WeBrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts its own browser.
     */
    WeBrowser browser;

    /** What page JavaScript does: androidBridge.SendJson(json). */
    String sendJson(String json) throws Exception {
        if (browser == null) {
            browser = Host.start(new Intent());
        }
        ShadowToast.reset();
        ((JavaScriptInterface) shadowOf(browser.webView).getJavascriptInterface("androidBridge")).SendJson(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String share(int ityp) {
        // Share JSON in the lenient form org.json accepts, with unquoted keys and single quotes;
        // only ityp changes between cases, and the title is percent-encoded.
        return "{ityp:" + ityp + ",logo:'http://oa/logo.png',title:'%E5%85%AC%E6%96%87',desc:'d',url:'http://oa/doc'}";
    }

    @Test
    public void shareCopiesOrHandsToPlatform() throws Exception {
        // ityp 21 copies the title and url, joined by a space, to the clipboard and shows the hint
        // toast.
        assertEquals("分享内容已经复制，可以在记事本或其它编辑内容的地方粘贴", sendJson(share(21)));
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("公文 http://oa/doc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // ityp 18 starts a mailto: intent that carries the same text as EXTRA_TEXT.
        sendJson(share(18));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals("公文 http://oa/doc", mail.getStringExtra(Intent.EXTRA_TEXT));

        // ityp 22 sends an ACTION_SEND with the same text.
        sendJson(share(22));
        Intent wechat = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, wechat.getAction());
        assertEquals("公文 http://oa/doc", wechat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareReportsBadJsonUnknownTypeAndPlatformError() throws Exception {
        // Truncated JSON is caught, and the parser's message is shown after the prefix.
        assertTrue(sendJson("{ityp:").startsWith("Json parse error: "));
        // An ityp that has no handler, 5 here, shows "Unknown!".
        assertEquals("Unknown!", sendJson(share(5)));
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // ityp 19's hand-off fails and the error is shown after "onError: ".
        shadowOf(browser.getApplication()).checkActivities(true);
        assertTrue(sendJson(share(19)).startsWith("onError: "));
    }
}
