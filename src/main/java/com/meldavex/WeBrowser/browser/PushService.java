/*
 * Runs as an Android service that keeps a single push connection and turns its lines into
 * notifications. The first onStartCommand builds and starts the SocketClient, which reports
 * through a Handler built around a PushCallback on this service; later starts leave that client
 * alone. onDestroy shuts the client down. notificationId is shared by every message, so each
 * notification gets its own id and its own PendingIntent request code.
 */
package com.meldavex.WeBrowser.browser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one SocketClient on the OA server's push port. Each pushed line, a JSON object with "msg"
 * and "url" or "sid" and "page", becomes a notification whose tap opens WeBrowser on that page.
 */
public class PushService extends Service {

    /**
     * Set once, on the first onStartCommand, and null until then; onDestroy checks it again for
     * that reason.
     */
    SocketClient socketClient = null;
    /**
     * Incremented before each notification, so the first one posted has id 1.
     */
    int notificationId = 0;

    @Override
    public IBinder onBind ( Intent intent ) {
        // The service is only started, never bound, so binding is refused with null.
        return null;
    }

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId ) {
        // A second start or a redelivered intent finds the client already set, so only one
        // connection is ever opened; PushServiceTest starts twice and sees one device.
        if (socketClient == null) {
            // SocketClient dials port 2196 itself, so any ":port" of the server is dropped.
            String host = intent.getStringExtra( "svr" ).split( ":" )[0];
            // The intent must carry "svr"; for example "localhost:8096" splits to the host
            // "localhost".
            socketClient = new SocketClient( new Handler( new PushCallback( this ) ), intent.getStringExtra( "sid" ), host );
            socketClient.start();
        }
        // If the process is killed, the system restarts the service with the same intent, so "svr"
        // and "sid" are there again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy () {
        // onDestroy can run without any start command having come in, which leaves the client
        // null.
        if (socketClient != null) {
            socketClient.shutdown();
        }
        super.onDestroy();
    }

    final void handlePushMessage ( String line ) {
        WeBrowser.log( "handlePushMessage " + line );
        try {
            JSONObject jo = new JSONObject( line );
            Intent intent = new Intent( this, WeBrowser.class );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            // Only these three keys are copied, and a key the line lacks is left out of the
            // intent.
            for (String key : new String[] { "url", "sid", "page" }) {
                if (jo.has( key )) {
                    intent.putExtra( key, jo.getString( key ) );
                }
            }
            // Each PendingIntent gets a distinct request code; with one shared code, intents that
            // differ only in extras would match the first PendingIntent and open its page.
            notificationId++;
            Notification notification = new Notification.Builder( this )
                    .setSmallIcon( R.drawable.icon )
                    .setContentTitle( getString( R.string.app_name ) )
                    .setContentText( jo.getString( "msg" ) )
                    .setContentIntent( PendingIntent.getActivity( this, notificationId, intent, 0 ) )
                    .setAutoCancel( true )
                    .build();
            ((NotificationManager) getSystemService( NOTIFICATION_SERVICE )).notify( notificationId, notification );
        } catch (JSONException e) {
            // A line that is not JSON, or an object without "msg", ends here with no notification;
            // in the second case notificationId has already moved on.
            WeBrowser.log( "push line dropped: " + line );
        }
    }
}
