/*
 * Drives each JsBridge method as the page would and checks the effect inside the activity. The
 * tests cover the QR scan round trip through the real scanner activity fed with synthetic camera
 * frames, location sent to the page, push alias and stop settings kept in the jpush preferences,
 * the version name, and clearing the photo cache.
 */
package com.brirolor.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.example.qr_codescan.QRCodeSacnUI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class JsBridgeTest extends AppTest {
    /** A 640x480 NV21 preview frame: white, with the QR code of text at (120, 40) when text is given. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full Y plane followed by interleaved chroma at half the size of that plane:
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Y at 0xFF is white everywhere.
        Arrays.fill(nv21, (byte) 0xFF);
        // 128 is neutral chroma, so the frame has no colour; the scanner reads only the Y plane
        // anyway.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        if (text != null) {
            // A 400x400 matrix drawn at offset (120, 40) fits inside 640x480: its last column is
            // 519 and its last row is 439.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        // Dark modules become luminance 0; each row of the Y plane is 640 bytes
                        // long.
                        nv21[(y + 40) * 640 + x + 120] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void qrScanGivesThePageTheCode() throws Exception {
        start();
        bridge().startQrScan("scan");
        idle();
        // The activity announces the scan in a toast before starting the scanner for a result
        // under request code 101.
        assertEquals("二维码扫描", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, scan.requestCode);

        // setup brings the scanner to resumed, but the fake surface never reports creation on its
        // own, so the loop calls surfaceCreated to open the camera.
        QRCodeSacnUI scanner = Robolectric.buildActivity(QRCodeSacnUI.class, scan.intent).setup().get();
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera field is private, so reflection fetches it to feed frames.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // A blank frame holds no code, so the scanner keeps waiting.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(scanner.isFinishing());
        // The text contains a double quote, so the call made to the page must escape it.
        shadowOf(camera).invokePreviewCallback(frame("METER-7\"A"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The code reaches nativeQrcode as a double-quoted string with the inner quote written as
        // backslash and quote.
        assertEquals("javascript:nativeQrcode(\"METER-7\\\"A\");", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void locationGoesToThePage() {
        start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Longitude goes first and latitude second in the expected nativePosition call.
        fix.setLongitude(121.5);
        fix.setLatitude(31.25);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        bridge().sendLocationToWeb();
        idle();
        assertEquals("javascript:nativePosition('121.5','31.25');", shadowOf(page).getLastEvaluatedJavascript());

        // With GPS off the page gets '0','0', and the activity asks for fine location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge().sendLocationToWeb();
        idle();
        assertEquals("javascript:nativePosition('0','0');", shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void pushSettingsFromThePage() {
        start();
        // The activity keeps the alias and the stopped flag in the jpush preferences.
        SharedPreferences push = activity.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        bridge().saveUserInfo("token 1", "42");
        idle();
        assertEquals("token 1", activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("autoLogin", ""));
        // A saved login resumes push under the alias brirolor_ plus the userId.
        assertEquals("brirolor_42", push.getString("alias", null));
        assertFalse(push.getBoolean("stopped", true));
        bridge().stopPush();
        assertTrue(push.getBoolean("stopped", false));

        bridge().setPushAlias(1, "brirolor_43");
        bridge().getPushAlias(2);
        // getPushAlias writes the alias JPush holds to the JPush log tag, so the alias set just
        // before appears in its first entry.
        assertTrue(ShadowLog.getLogsForTag("JPush").get(0).msg.contains("brirolor_43"));
        bridge().deletePushAlias(3);
        // Deleting the alias removes it from the preferences.
        assertNull(push.getString("alias", null));

        bridge().saveUserInfo("token 1", "42");
        // An empty login, saved after a real one, stops push again.
        bridge().saveUserInfo("", "");
        assertTrue(push.getBoolean("stopped", false));
    }

    @Test
    public void versionAndPhotoCache() throws Exception {
        start();
        // The version name in the test build is 1.0.
        assertEquals("1.0", bridge().getAppVersionName());
        // Any file placed in cacheDir must be gone once clearCache has run.
        File photo = new File(DrsIntelligentElectricityApp.getInstance().cacheDir, "1camera.jpg");
        assertTrue(photo.createNewFile());
        bridge().clearCache();
        assertFalse(photo.exists());
    }
}
