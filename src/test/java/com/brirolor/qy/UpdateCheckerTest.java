/*
 * Tests the app's update check against a version file served by a local HttpServer. At start, a
 * newer version opens a dialog whose positive button opens the download link. A manual check
 * through the bridge ends in a toast saying either up to date or failed. Each test calls serve
 * before start() so that the app's request reaches this server, and stopServer undoes the proxy
 * setting and stops the server after each test.
 */
package com.brirolor.qy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The portal's version file is served on this machine: the JVM's proxy setting points the portal's host here. */
public class UpdateCheckerTest extends AppTest {
    private HttpServer server;

    private void serve(int status, String versionFile) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/version.json", exchange -> {
            byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes, not characters, because the version file holds
            // Chinese text. A 404 status still sends the body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These must be set before the app opens its connection, which is why serve runs before
        // start().
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Clearing the properties keeps the proxy from reaching later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void newerVersionIsOfferedAtStart() throws Exception {
        // 1.10 is newer than 1.9 by number, not by text
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.brirolor.qy").versionName = "1.9";
        serve(200, "{\"versionName\":\"1.10\",\"url\":\"http://yd.portal.example/app/qy.apk\",\"description\":\"修复\"}");
        start();
        // the loading dialog, a ProgressDialog, is an AlertDialog too
        await(() -> ShadowAlertDialog.getLatestAlertDialog().getClass() == AlertDialog.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.10", shadowOf(dialog).getTitle());
        assertEquals("修复", shadowOf(dialog).getMessage());
        // Earlier started activities are cleared so that the next one read is the one the download
        // button starts.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://yd.portal.example/app/qy.apk", download.getDataString());
    }

    @Test
    public void manualCheckSaysUpToDate() throws Exception {
        // The served version 1.0 is expected to count as not newer than the installed version, so
        // the manual check answers with the up-to-date toast.
        serve(200, "{\"versionName\":\"1.0\",\"url\":\"http://yd.portal.example/app/qy.apk\",\"description\":\"\"}");
        start();
        bridge().checkForUpdate();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualCheckSaysWhenTheFileCannotBeRead() throws Exception {
        // A 404 status makes reading the version file fail, so the toast reports failure rather
        // than up to date.
        serve(404, "not found");
        start();
        bridge().checkForUpdate();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
