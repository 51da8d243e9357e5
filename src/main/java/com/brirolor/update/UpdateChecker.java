/*
 * Checks for a newer app version. A background thread downloads a JSON file and compares its
 * versionName with the installed version name. It then returns to the UI thread to show a dialog
 * with the download link. On a manual check with nothing newer, it shows a toast that says either
 * that the check failed or that the app is current. One shared instance is created lazily and
 * keeps no state between checks.
 */
package com.brirolor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brirolor.jpush.AppLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Compares the installed version with the version file on the portal and offers the newer one. */
public class UpdateChecker {
    private static final String VERSION_URL = "http://yd.portal.example/app/version.json";
    private static UpdateChecker instance;

    /**
     * synchronized stops two first calls from creating two instances.
     */
    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /** Reads the version file off the UI thread; silent unless manual, but for a newer version. */
    public void checkForUpdate(final Activity activity, final boolean manual) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject info = null;
                boolean newer = false;
                try {
                    info = new JSONObject(read(VERSION_URL));
                    String installed = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                    // Example: remote 1.10 against installed 1.9 gives 1, so the dialog is
                    // offered; equal versions give 0 and no dialog.
                    newer = compareVersions(info.getString("versionName"), installed) > 0;
                } catch (Exception e) {
                    AppLog.error("qyapp", "Update check failed: " + e);
                    // The reset matters when the JSON parsed but a later step threw, such as a
                    // missing versionName: the manual toast then reports failure instead of saying
                    // the app is current.
                    info = null;
                }
                // These are copied into finals because the UI-thread runnable can capture only
                // effectively final locals.
                final JSONObject version = info;
                final boolean offer = newer;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (offer) {
                            showUpdateDialog(activity, version);
                        } else if (manual) {
                            // version is null only after a failed check, so a successful check
                            // with nothing newer shows the "current" text.
                            Toast.makeText(activity, version == null ? "检查更新失败" : "已是最新版本",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void showUpdateDialog(final Activity activity, final JSONObject version) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.optString("versionName"))
                .setMessage(version.optString("description"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // optString returns an empty string for a missing url, so the VIEW intent
                        // would carry an empty Uri.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** Compares dot-separated version numbers: 1.10 is newer than 1.9, 1.2 equals 1.2.0. */
    private static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped. A part that is not a number throws
        // NumberFormatException, and checkForUpdate logs it as a failed check.
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0. For 1.2 against 1.2.0 at i = 2, p = 0 and q = 0, so the
            // loop ends and returns 0.
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static String read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // The connect and each read wait at most 10 seconds before throwing, which the caller
        // counts as a failed check.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies up to 4 KB at a time until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // try-with-resources closes the stream before this finally runs, and disconnect runs
            // even when reading throws.
            connection.disconnect();
        }
    }
}
