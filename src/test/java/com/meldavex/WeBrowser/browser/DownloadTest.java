/*
 * Drives WeBrowser's download path under Robolectric against the local OA server, and checks
 * file-name resolution on its own. The first test takes the DownloadListener that the activity
 * registered on its WebView and calls it the way WebView would. Because the fetch runs on a worker
 * thread, the test waits for the toast posted back on the UI thread. The second test calls
 * resolveFileName directly.
 */
package com.meldavex.WeBrowser.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.DownloadListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oaserver.OaServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void pageDownloadIsSavedUnderHeaderNameNeverOverwritesAndMissingFileFails() throws Exception {
        WeBrowser browser = Host.start(new Intent());
        DownloadListener listener = shadowOf(browser.webView).getDownloadListener();
        // WebView reads the header's UTF-8 bytes as Latin-1.
        String header = new String("attachment; filename=\"周报.txt\"".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        // The folder the saved files are expected in, under Robolectric's external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        // The bytes the server holds for report.txt, compared against each saved copy.
        byte[] served = Files.readAllBytes(new File(OaServer.start().root, "oa/report.txt").toPath());
        for (String saved : new String[] { "周报.txt", "周报(1).txt" }) {
            // Reset so that the wait below sees only this round's toast, not the one left from the
            // round before.
            ShadowToast.reset();
            listener.onDownloadStart("http://localhost:8096/oa/report.txt", "agent", header, "text/plain", served.length);
            Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
            File file = new File(folder, saved);
            assertEquals("已保存到 " + file.getPath(), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        }

        ShadowToast.reset();
        // There is no header, so the name comes from the URL's last segment, none.txt; the server
        // answers 404 for it.
        listener.onDownloadStart("http://localhost:8096/oa/none.txt", "agent", null, "text/plain", 0);
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败:none.txt", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "none.txt").exists());
    }

    @Test
    public void fileNameComesFromHeaderUrlAndMimeType() {
        // Header filename wins, and its folder part is dropped: dir/r.txt gives r.txt.
        assertEquals("r.txt", WeBrowser.resolveFileName("http://h/x/a.bin", "attachment; filename=\"dir/r.txt\"", "text/plain"));
        // Without a header, the URL's last segment is used with its query dropped.
        assertEquals("doc.pdf", WeBrowser.resolveFileName("http://h/x/doc.pdf?id=1", null, null));
        // A segment without an extension takes one from the MIME type: image/jpeg gives jpg.
        assertEquals("photo.jpg", WeBrowser.resolveFileName("http://h/x/photo", null, "image/jpeg"));
        // An empty segment becomes downloadfile with an extension from the MIME type; the unknown
        // text type below gave txt, and no type gave bin.
        assertEquals("downloadfile.html", WeBrowser.resolveFileName("http://h/x/", null, "text/html"));
        assertEquals("downloadfile.txt", WeBrowser.resolveFileName("http://h/x/", null, "text/x-unknown"));
        assertEquals("downloadfile.bin", WeBrowser.resolveFileName("http://h/x/", null, null));
    }
}
