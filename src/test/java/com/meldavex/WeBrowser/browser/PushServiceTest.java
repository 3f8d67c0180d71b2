/*
 * Runs the whole push path. WeBrowser's start asks for PushService, and the test builds that
 * service from the recorded intent. The service connects to the local server's push port, a pushed
 * line becomes a notification, and that notification's intent reopens WeBrowser on the pushed
 * page.
 */
package com.meldavex.WeBrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import oaserver.OaServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void pushedMessageBecomesNotificationThatOpensItsPage() throws Exception {
        Host.start(new Intent());
        // Robolectric records startService instead of running it, so the service is built by hand
        // from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, started).create();
        service.startCommand(0, 1);
        // The second start command must not open another connection, which the single device
        // asserted below shows.
        service.startCommand(0, 2);
        OaServer server = OaServer.start();
        // The server fills its device list on its own accept thread, so the list is polled.
        Host.await(() -> server.devices.size() == 1);
        // The first line the client sends begins with its sid, "oa", followed by ":<".
        assertTrue(server.devices.get(0).startsWith("oa:<"));

        // This line is dropped by handlePushMessage; the count of exactly 1 below shows that only
        // the JSON line notified.
        server.push("not json");
        server.push("{\"msg\":\"新公文\",\"sid\":\"oa\",\"page\":\"5\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await(() -> shadowOf(manager).size() > 0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(1, server.devices.size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新公文", shadowOf(notification).getContentText().toString());

        // The saved intent carries sid "oa" and page "5", which WeBrowser turns into the page5
        // URL.
        WeBrowser opened = Host.start(shadowOf(notification.contentIntent).getSavedIntent());
        Host.await(() -> Host.loadedUrl(opened) != null);
        assertEquals("http://localhost:8096/oa/_webrowser_page5.wml", Host.loadedUrl(opened));
        service.destroy();
        // destroy runs onDestroy, which shuts the client down; running being false shows that its
        // loop was told to stop.
        assertFalse(service.get().socketClient.running);
    }
}
