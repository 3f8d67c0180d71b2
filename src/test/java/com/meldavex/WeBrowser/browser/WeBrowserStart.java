/*
 * Runs the app once for a person to watch, printing what would be on screen instead of asserting
 * anything. It starts the local server and WeBrowser and waits for the first visible outcome. If a
 * page load or a push service start was requested, it completes them by hand. Then it prints the
 * title, the page, the foot-bar labels, the latest toast, the latest dialog and the push state.
 */
package com.meldavex.WeBrowser.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import oaserver.OaServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs WeBrowser with Robolectric as its host, against the OA stand-in, and prints what
 * the screen shows. Not a test (its name leaves it out of the test run): mvn test -Dtest=WeBrowserStart
 */
@RunWith(RobolectricTestRunner.class)
public class WeBrowserStart {

    @Test
    public void start() throws Exception {
        OaServer server = OaServer.start();
        WeBrowser browser = Host.start(new Intent());
        // Any of three outcomes ends the wait: a page load, a toast such as a load failure or no
        // network, or a dialog such as the one asking for a server address.
        Host.await(() -> Host.loadedUrl(browser) != null || ShadowToast.getTextOfLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (Host.loadedUrl(browser) != null) {
            // The page callbacks are made by hand, so the splash is hidden and the foot bar is
            // built before anything is printed.
            Host.finishPage(browser);
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service runs only if WeBrowser asked for it; otherwise the push line prints "not
        // started".
        if (service != null) {
            Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
            // The server adds the device on its own thread once the client has connected and sent
            // its first line.
            Host.await(() -> !server.devices.isEmpty());
        }

        System.out.println("title:   " + browser.getTitle());
        System.out.println("page:    " + Host.loadedUrl(browser));
        LinearLayout footBar = browser.findViewById(R.id.footBar);
        // Each child of the foot bar is a TextView entry, and its label is printed.
        for (int i = 0; i < footBar.getChildCount(); i++) {
            System.out.println("button:  " + ((TextView) footBar.getChildAt(i)).getText());
        }
        System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog:  " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        // devices.get(0) is the first line the client sent when it connected.
        System.out.println("push:    " + (service == null ? "not started" : "connected as " + server.devices.get(0)));
    }
}
