package com.meldavex.WeBrowser.browser;

import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * Fetches a page's file off the UI thread into the downloads folder, then tells on the UI thread
 * where it was saved, or that it failed.
 */
final class FileDownloadTask implements Runnable {

    final WeBrowser browser;
    final String url;
    final String name;
    final String cookie;
    final String agent;

    FileDownloadTask ( WeBrowser bro, String u, String n, String c, String a ) {
        browser = bro;
        url = u;
        name = n;
        cookie = c;
        agent = a;
    }

    @Override
    public final void run () {
        // A null result means the fetch failed. The tests expect a second file of the same name to
        // be saved as "(1)" before its extension.
        final File file = browser.httpFetcher.download( url, Environment.DIRECTORY_DOWNLOADS + "/", name, cookie, agent );
        // Toast needs the UI thread, so the result is posted there from this worker thread.
        browser.runOnUiThread( new Runnable() {
            @Override
            public void run () {
                String text = file == null ? "下载失败:" + name : "已保存到 " + file.getPath();
                Toast.makeText( browser, text, Toast.LENGTH_LONG ).show();
            }
        } );
    }
}
