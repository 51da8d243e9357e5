/*
 * Exposes the activity's features to the page's JavaScript. Each annotated method can be called
 * from the page, and most only forward to MainDrsUIActivity, which keeps the state. Calls arrive
 * off the main thread, and only the QR scan is posted to the UI thread here; the other forwards
 * run on the calling thread. saveUserInfo writes preferences first and then asks the activity to
 * restore push state from them.
 */
package com.brirolor.qy;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.brirolor.update.UpdateChecker;

import java.io.File;

/** The page's native functions, given to it as NativeFunction; the page calls in on another thread. */
public class JsBridge {
    private final MainDrsUIActivity activity;

    public JsBridge(MainDrsUIActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void startQrScan(final String function) {
        // The scanner starts from the UI thread, and the page's function name reaches the activity
        // unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startQrScan(function);
            }
        });
    }

    @JavascriptInterface
    public void sendLocationToWeb() {
        activity.sendLocationToWeb();
    }

    @JavascriptInterface
    public void setPushAlias(int sequence, String alias) {
        activity.setPushAlias(sequence, alias);
    }

    @JavascriptInterface
    public void getPushAlias(int sequence) {
        activity.getPushAlias(sequence);
    }

    @JavascriptInterface
    public void deletePushAlias(int sequence) {
        activity.deletePushAlias(sequence);
    }

    @JavascriptInterface
    public void stopPush() {
        activity.stopPush();
    }

    /** Saves the login that the next start appends to the home URL; empty strings clear it. */
    @JavascriptInterface
    public void saveUserInfo(String autoLogin, String userId) {
        // commit writes synchronously, so restorePushState on the next step already reads the new
        // login; the tests then expect the alias brirolor_ plus the userId.
        activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("autoLogin", autoLogin)
                .putString("userId", userId)
                .commit();
        activity.restorePushState();
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return activity.getAppVersionName(activity);
    }

    @JavascriptInterface
    public void clearCache() {
        // Deletes the cache folder that camera photos are written to; the test expects a file
        // inside it to be gone afterwards.
        activity.deleteRecursively(new File(DrsIntelligentElectricityApp.getInstance().cacheDir));
    }

    @JavascriptInterface
    public void setDoubleBackExitEnabled(boolean enabled) {
        // The activity's back handling reads this flag: when it is false, a back press goes to the
        // page instead of the double-press exit.
        activity.doubleBackExitEnabled = enabled;
    }

    @JavascriptInterface
    public void checkForUpdate() {
        // Passing true as manual makes the user see a toast even when no update is found or the
        // check fails.
        UpdateChecker.getInstance().checkForUpdate(activity, true);
    }
}
