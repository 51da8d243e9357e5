/*
 * Checks MainDrsUIActivity end to end through its WebView. The tests cover start-up permissions,
 * the window flag and the loading dialog, and a saved login turned into the home URL and a push
 * alias. They also cover the alias retry, what a finished page triggers, ad blocking, load errors,
 * link routing, the photo chooser, the back key and permission answers. Each test starts a fresh
 * activity, and preferences are seeded first wherever the start depends on them.
 */
package com.brirolor.qy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import cn.jpush.android.api.TagAliasCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainDrsUIActivityTest extends AppTest {
    /**
     * The page the activity loads at start and on retry; the autologin parameter is appended to
     * it.
     */
    private static final String HOME = "https://yd.portal.example/?platform=1";

    private static SharedPreferences prefs(String name) {
        // These are the application's own preferences, so a test can seed them before start and
        // read what the activity wrote.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private WebViewClient client() {
        return shadowOf(page).getWebViewClient();
    }

    @Test
    public void startShowsTheHomePageAndStartsPush() {
        start();
        // Start asks for storage and then camera, in that order.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The window must draw the system bar backgrounds.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        // the keyboard resizer gave the page the visible frame's height
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams().height > 0);
        // The loading dialog stays up until a page finishes.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中...", shadowOf(dialog).getMessage());
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());
        // Push is initialised at start but stays stopped while no login is saved.
        assertTrue(prefs("jpush").getBoolean("initialized", false));
        assertTrue(prefs("jpush").getBoolean("stopped", false));
    }

    @Test
    public void savedLoginLogsInAndSetsThePushAlias() {
        // The login contains a space and an ampersand to check form encoding, where a space
        // becomes + and & becomes %26.
        prefs("userInfo").edit().putString("autoLogin", "a b&c").putString("userId", "7").commit();
        start();
        idle();
        assertEquals(HOME + "&autologin=a+b%26c", shadowOf(page).getLastLoadedUrl());
        // The saved userId 7 becomes the alias brirolor_7, and push is no longer stopped.
        assertEquals("brirolor_7", prefs("jpush").getString("alias", null));
        assertFalse(prefs("jpush").getBoolean("stopped", true));
    }

    @Test
    public void aliasTimeoutIsRetriedAfterAMinute() {
        start();
        // The activity's private alias callback is fetched by reflection so the test can report a
        // result to it directly.
        TagAliasCallback callback = ReflectionHelpers.getField(activity, "aliasCallback");
        // Code 6002 with a new alias is not stored at once; the activity schedules a retry one
        // minute later.
        callback.gotResult(6002, "brirolor_8", null);
        // At 59 seconds nothing is stored; one more second runs the retry, which stores the alias.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(prefs("jpush").getString("alias", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("brirolor_8", prefs("jpush").getString("alias", null));
    }

    @Test
    public void pageFinishedRemovesAdsAndOpensTheAlarmOfTheNotification() {
        // The push extra carries an alarm id aid and a device_id.
        start(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"aid\":\"5\",\"device_id\":\"0\"}"));
        client().onPageFinished(page, HOME);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A non-zero numeric aid is passed to alarmStatus.set with 0, the page is sent to the
        // alarm view, and ad removal comes in the next script.
        assertEquals("javascript:    alarmStatus.set('5',0);   viewApi.go('#occ_zjbj_cc');", scripts().get(0));
        assertTrue(scripts().get(1).contains("adDiv0.parentNode.removeChild(adDiv0)"));
        // the next page is not sent to the alarm again
        client().onPageFinished(page, HOME);
        // The push extra is used by the first finished page only.
        assertEquals(1, scripts().stream().filter(script -> script.contains("alarmStatus")).count());

        start(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"aid\":\"0\",\"device_id\":\"9\"}"));
        client().onPageFinished(page, HOME);
        // With aid 0 the page gets an empty id, mode 1 and the whole extra JSON.
        assertEquals("javascript:    alarmStatus.set('',1,{\"aid\":\"0\",\"device_id\":\"9\"});   viewApi.go('#occ_zjbj_cc');",
                scripts().get(0));

        // extras without the push key, or a push with a non-numeric id, open no alarm and keep the page going
        for (Intent intent : new Intent[] {new Intent().putExtra("from", "launcher"),
                new Intent().putExtra("cn.jpush.android.EXTRA", "{\"aid\":\"x\",\"device_id\":\"0\"}")}) {
            start(intent);
            client().onPageFinished(page, HOME);
            // Here the first script is the ad removal, so no alarm script ran and no exception
            // stopped the page.
            assertTrue(scripts().get(0).contains("adDiv0.parentNode.removeChild(adDiv0)"));
        }
    }

    private WebResourceResponse request(String url) {
        // Builds a WebResourceRequest whose every method answers with the parsed Uri, so its
        // getUrl gives the address under test.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return client().shouldInterceptRequest(page, request);
    }

    @Test
    public void adHostsGetAnEmptyResponse() {
        start();
        for (String ad : new String[] {"http://ad.chinamobile.com/x.js", "http://m.10086.cn/", "http://s.adpro.cn/a"}) {
            WebResourceResponse response = request(ad);
            // Ad hosts get a response with no data; other hosts get null, so the WebView loads
            // them normally.
            assertNull(ad, response.getData());
        }
        // A request to the page's own host is not intercepted.
        assertNull(request("http://yd.portal.example/app.js"));
    }

    @Test
    public void loadErrorOffersRetryAndExit() {
        start();
        client().shouldOverrideUrlLoading(page, "http://yd.portal.example/list");
        // -2 is WebViewClient's host lookup error.
        client().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "http://yd.portal.example/list");
        // The failed page is replaced by a near-blank document while the dialog is up.
        assertEquals("<html><body><h1> </h1></body></html>", shadowOf(page).getLastLoadData().data);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查您的网络！", shadowOf(dialog).getTitle());
        // Retry loads the home page, not the list page that failed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        client().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", HOME);
        // The negative button closes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLoadInTheViewButOthersAndPayLinksDoNot() throws InterruptedException {
        start();
        // A tel link is handled outside the view, so the WebView does not load it.
        assertTrue(client().shouldOverrideUrlLoading(page, "tel:10000"));
        // A pay link is handled outside the view as well.
        assertTrue(client().shouldOverrideUrlLoading(page, "https://mclient.alipay.com/cashier/mobilepay.htm?order=42"));
        // The pause and idle give any background handling of the pay link time to post its work,
        // so the check below sees that home is still the last page loaded.
        Thread.sleep(200);
        idle();
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());
        // An ordinary link also returns true, but the activity loads it into the same view.
        assertTrue(client().shouldOverrideUrlLoading(page, "http://yd.portal.example/list"));
        assertEquals("http://yd.portal.example/list", shadowOf(page).getLastLoadedUrl());
    }

    private Uri[][] chooseFile() {
        // The array starts with a marker value so that a later null proves the callback was called
        // with null.
        Uri[][] received = {{Uri.EMPTY}};
        // The callback stores whatever the activity returns for the file chooser.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> received[0] = value, null);
        return received;
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void photoComesBackFromGalleryOrCamera() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        Uri photo = Uri.parse("content://media/external/images/media/1");

        Uri[][] received = chooseFile();
        // The positive button picks from the gallery through a chooser under request 38.
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(38, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked image's Uri reaches the page as a one-element array.
        assertArrayEquals(new Uri[] {photo}, received[0]);

        received = chooseFile();
        // The negative button takes a photo under request 39.
        click(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(39, camera.requestCode);
        // the camera app writes the photo where it was told and returns no data
        File file = new File((String) ReflectionHelpers.getField(activity, "cameraImagePath"));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content Uri from the app's file provider for the file name the
        // activity chose.
        assertEquals("content://com.brirolor.qy.fileprovider/photos/" + file.getName(), output.toString());
        // The file has to exist, because the camera returns no data intent and the activity relies
        // on the file.
        assertTrue(file.createNewFile());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The page receives a file Uri for that same path.
        assertArrayEquals(new Uri[] {Uri.fromFile(file)}, received[0]);
    }

    @Test
    public void cancelledPhotoGivesThePageNothing() {
        start();
        Uri[][] received = chooseFile();
        // The neutral button cancels, and the page gets null.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertNull(received[0]);

        received = chooseFile();
        click(AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled gallery pick also gives the page null.
        assertNull(received[0]);
    }

    @Test
    public void backGoesBackInHistoryAndExitsOnTheSecondPressAtHome() {
        start();
        // The history holds home and then list, with list loaded, so back should call goBack once.
        shadowOf(page).pushEntryToHistory(HOME);
        shadowOf(page).pushEntryToHistory("http://yd.portal.example/list");
        page.loadUrl("http://yd.portal.example/list");
        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // at home the back key exits even with history behind
        shadowOf(page).pushEntryToHistory(HOME);
        // With home loaded, the next press must not go back in history.
        page.loadUrl(HOME);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // The first press at home only shows a toast.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToThePageWhenItTurnedDoubleBackExitOff() {
        start();
        bridge().setDoubleBackExitEnabled(false);
        activity.onBackPressed();
        // Instead of a toast or an exit, the page gets nativeGoBack('none').
        assertEquals("javascript:nativeGoBack('none');", shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionAnswersAreToldAndARefusalWithRationaleCloses() {
        start();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Each answer gets its own toast, and a refusal alone keeps the activity open.
        activity.onRequestPermissionsResult(321, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("权限获取成功"));
        assertTrue(ShadowToast.showedToast("权限获取失败"));
        assertFalse(activity.isFinishing());

        // Once the refused camera has a rationale to show, the same answers make the activity
        // finish.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(321, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
