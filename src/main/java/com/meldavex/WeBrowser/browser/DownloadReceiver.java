/*
 * Broadcast receiver that looks up the browser's tracked download in DownloadManager by
 * downloadId. If the download succeeded it installs the file; otherwise it shows the status code
 * in a toast.
 */
package com.meldavex.WeBrowser.browser;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

final class DownloadReceiver extends BroadcastReceiver {
    final WeBrowser browser;
    DownloadReceiver ( WeBrowser bro ) {
        browser = bro;
    }
    @Override
    public final void onReceive ( Context context, Intent intent ) {
        WeBrowser.log( "BroadcastReceiver" );
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(browser.downloadId);
        Cursor c = browser.downloadManager.query(query);
        // An empty cursor, meaning the id has no row, skips both branches and only closes the
        // cursor.
        if(c.moveToFirst()) {
            int statusIx = c.getColumnIndex(DownloadManager.COLUMN_STATUS); //获得状态
            if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusIx)) //成功
            {
                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The local URI column holds a URI rather than a path, so it is parsed and only
                // its path part is used.
                File file = new File(Uri.parse(filePath).getPath());
                browser.installApk( file ); //安装程序
            } else {
                // The status is a DownloadManager constant such as failed or paused, shown as its
                // raw number.
                Toast.makeText(browser, "错误:" + c.getInt(statusIx), Toast.LENGTH_SHORT).show();
            }
        }
        c.close();
    }
}
