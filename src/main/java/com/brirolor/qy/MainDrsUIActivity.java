/*
 * Hosts the app's main screen, a web view that opens a home page and connects it to native
 * features. When a stored auto-login value exists, it is URL-encoded and appended to the home page
 * address. The page's file-chooser requests are parked in uploadMessage or uploadMessageArray and
 * routed through a camera-or-gallery dialog. onActivityResult answers those requests and passes
 * scan and other results back to the page as JavaScript strings. JPush alias and tag calls go
 * through pushHandler, whose callbacks re-post the same message after 60 seconds on code 6002.
 * Pushed alarm messages reach the page either from MessageReceiver or from the launching intent's
 * extras after a page load.
 */
package com.brirolor.qy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.f.ae;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.PayTask;
import com.brirolor.update.UpdateChecker;
import com.brirolor.jpush.AppLog;
import com.brirolor.jpush.LocalBroadcastHelper;
import com.brirolor.jpush.NetworkUtils;
import com.example.qr_codescan.QRCodeSacnUI;
import com.tencent.smtt.a.a.b.p;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.m;
import com.tencent.smtt.sdk.n;
import com.tencent.smtt.sdk.o;
import com.tencent.smtt.sdk.r;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDrsUIActivity extends MainActivity {
    /**
     * The one view that every built JavaScript string is handed to, through its a method.
     */
    private WebView webView;
    /**
     * Set by openCamera just before the capture intent starts. On a result for request 39, it is
     * the fallback source when the returned intent carries no data URI. It stays null until
     * openCamera first reaches that assignment.
     */
    private String cameraImagePath;
    private ProgressDialog progressDialog;
    /**
     * Pending multi-URI callback stored by the chrome client's a(WebView, m<Uri[]>, ...) override.
     * Every delivery path sets it back to null, so one stored callback is not answered twice.
     */
    private m<Uri[]> uploadMessageArray;
    /**
     * Single-URI counterpart of uploadMessageArray, stored by the three-argument chrome client
     * override. Where both fields are set, the delivery paths check the array callback first.
     */
    private m<Uri> uploadMessage;
    private boolean initialized = false;
    /**
     * Requested together in onCreate before the layout is set.
     */
    private String[] storageAndCameraPermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Requested by sendLocationToWeb when the GPS provider is reported as disabled.
     */
    private String[] locationPermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Completes the multi-URI callback for gallery (38) or camera (39) results. On RESULT_OK with
     * an intent, ClipData items fill the array first, then a non-null data string replaces it with
     * a single URI. A three-item ClipData with no data string therefore yields three URIs. Any
     * other case, such as a cancel or a null intent, delivers null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult (int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != 38 && requestCode != 39)
        {
            return;
        }

        if (null == uploadMessageArray)
            return;

        // Remains null for cancels and for an OK result with no intent, and the callback is still
        // invoked with that null.
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK)
        {
            if (intent == null)
            {
                // If there is not data, then we may have taken a photo
            }
            else
            {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null)
                {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When both are present the data string wins, so a ClipData array built above is
                // discarded.
                if (dataString != null)
                {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The field is cleared only after delivery, so the callback seen in the null check above
        // is the one answered.
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    /**
     * 321 is the request code that onRequestPermissionsResult filters on.
     */
    private void requestRuntimePermissions(String[] permissions)
    {
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    /**
     * Returns false when the file is missing and also when File creation or exists() throws. For
     * example, a null cameraImagePath makes the File constructor throw NullPointerException, and
     * the result is false rather than a crash.
     */
    public static boolean fileExists(String filename)
    {
        boolean f;
        try {
            File myfile = new File(filename);
            if (!myfile.exists()) {
                return false;
            }else {
                f = true;
            }
        } catch (Exception e) {
            f = false;
        }
        return f;
    }

    /**
     * Offers gallery, cancel or camera. The dialog is not cancelable, so closing it always goes
     * through a button and the pending callback gets answered somewhere. Cancel answers the array
     * callback with null if one is set, otherwise the single one.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("请选择拍照或者选择相册?")
                    .setPositiveButton("选择相册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openGallery();
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (uploadMessageArray != null)
                            {
                                uploadMessageArray.onReceiveValue(null);
                                uploadMessageArray = null;
                            }
                            else if(uploadMessage != null)
                            {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                        }
                    })
                    .setNegativeButton("选择拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The camera launch is posted to the UI thread rather than started
                            // inline from the click handler.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openCamera();
                                }
                            });
                        }
                    })
                    .setCancelable(false)
                    .show();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 38);
    }

    /**
     * Makes sure the cache directory exists, then launches image capture with an output URI under
     * request code 39. On mkdirs failure or any exception it calls onActivityResult itself with
     * RESULT_CANCELED. That way the pending chooser callback is still answered through the cancel
     * branch.
     */
    private void openCamera() {
        try {
            String cameraPhotoDir = DrsIntelligentElectricityApp.getInstance().cacheDir;
            File file = new File(cameraPhotoDir);

            // 创建目录
            if (!file.exists()) {
                boolean mkdir = file.mkdirs();
                if (!mkdir) {
                    onActivityResult(39, Activity.RESULT_CANCELED, null);
                    return;
                }
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A plain concatenation, so any separator must already end cacheDir. For example, a
            // cacheDir of "/c/" at millis 1234 gives "/c/1234camera.jpg".
            cameraImagePath = cameraPhotoDir + System.currentTimeMillis() + "camera.jpg";
            File imageFile = new File(cameraImagePath);
            Uri imageUri = null;
            // Below Android N a file URI is passed directly. From N on, a FileProvider URI with
            // authority "<package>.fileprovider" is used, with a write grant so the camera app can
            // write to it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // 从文件中创建uri
                imageUri = Uri.fromFile(imageFile);
            } else {
                // 兼容android7.0 使用共享文件的形式 (MediaStore refuses a given file path since Android 11)
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, 39);
        } catch (Exception e) {
            Log.d("qyapp", e.getMessage());
            onActivityResult(39, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Criteria for getBestProvider: fine accuracy and low power, with cost, speed, bearing and
     * altitude not required.
     */
    private Criteria createLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Returns the empty string when the package lookup throws NameNotFoundException.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Forwards the sequence number and alias to JPush unchanged.
     */
    public void setPushAlias(int sequence, String alias) {
        JPushInterface.setAlias(getApplicationContext(), sequence, alias);
    }

    /**
     * Pre-Lollipop path used by onCreate. It adds the translucent-status flag and passes the
     * content view's first child to ae.a with false, if that child exists.
     */
    public void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View rootView = ((ViewGroup) activity
                .findViewById(android.R.id.content)).getChildAt(0);

        if (rootView != null) {
            ae.a(rootView, false);
        }
    }

    /**
     * With lightModeEnabled, it clears translucency, makes the bar transparent and lays content
     * out stable and fullscreen so it draws behind the status bar. Otherwise it restores the
     * translucent flag and resets the system UI visibility flags to 0. onCreate calls it with true
     * on Lollipop and later.
     */
    @SuppressLint("NewApi")
    public void setStatusBarLightMode(Activity activity, boolean lightModeEnabled) {
        Window window = activity.getWindow();

        // 必须设置 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 才能改变状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (lightModeEnabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(0);
        }

        ViewGroup contentView = (ViewGroup) window.findViewById(android.R.id.content);
        contentView.getChildAt(0);
    }

    /**
     * Deletes depth-first. A directory's children are removed before the directory's own delete
     * call, because File.delete does not remove a non-empty directory. A missing path does
     * nothing.
     */
    public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }

            file.delete();
        }
    }

    /**
     * Stops checking at the first permission not granted. If one is missing, the whole array is
     * requested, not only the missing ones. An empty array leaves check at PERMISSION_DENIED, so a
     * request is still made. Below Android M nothing runs, since permissions there are granted at
     * install.
     */
    public void checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = PackageManager.PERMISSION_DENIED;

            for (int i = 0; i < permissions.length; i++) {
                check = ContextCompat.checkSelfPermission(this, permissions[i]);

                if (check != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }

            if (check != PackageManager.PERMISSION_GRANTED) {
                requestRuntimePermissions(permissions);
            }
        }
    }

    /**
     * Uses substring matching, so a host that merely contains one of the listed strings also
     * counts. Both request-interception overrides in onCreate consult it.
     */
    public boolean isAdHost(String host) {
        if (host.contains("222.186.61.91"))
            return true;
        if (host.contains("chinamobile.com"))
            return true;
        if (host.contains("10086"))
            return true;
        if (host.contains("adpro.cn"))
            return true;

        return false;
    }

    /**
     * Forwards the sequence number to JPush. The alias is not returned from this method.
     */
    public void getPushAlias(int sequence) {
        JPushInterface.getAlias(getApplicationContext(), sequence);
    }

    /**
     * Shows a toast, then opens the scanner activity under request code 101. Its "qrcode" extra is
     * handled in onActivityResult. Any exception from starting the activity is swallowed.
     */
    public void startQrScan(String function) {
        Toast.makeText(this, "二维码扫描", Toast.LENGTH_SHORT).show();

        try {
            Intent intent = new Intent(this, QRCodeSacnUI.class);
            startActivityForResult(intent, 101);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public void deletePushAlias(int sequence) {
        JPushInterface.deleteAlias(getApplicationContext(), sequence);
    }

    public void stopPush() {
        JPushInterface.stopPush(getApplicationContext());
    }

    /**
     * A non-empty stored autoLogin posts message 1001 to pushHandler with alias "brirolor_" plus
     * the stored userId, then resumes push. For example, userId "42" gives "brirolor_42", and an
     * empty userId gives "brirolor_". With no autoLogin, push is stopped.
     */
    public void restorePushState() {
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String autoLogin = preferences.getString("autoLogin", "");
        String userId = preferences.getString("userId", "");
        if (autoLogin.length() > 0) {
            String newAlias = "brirolor_" + userId;
            pushHandler.sendMessage(pushHandler.obtainMessage(1001, newAlias));

            JPushInterface.resumePush(getApplicationContext());
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    /**
     * Registers through LocalBroadcastHelper for the single action that MessageReceiver checks.
     * onDestroy unregisters the same instance, so this field must be set before the activity is
     * destroyed.
     */
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.brirolor.qy.MESSAGE_RECEIVED_ACTION");
        LocalBroadcastHelper.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    /**
     * Runs on the UI thread and always ends by sending a coordinate pair to the page. If GPS is
     * disabled, it requests location permissions and sends "0","0". Otherwise it uses the best
     * enabled provider's last known fix. Any exception, including a missing last fix, shows a
     * toast and sends zeros. A fix at 116.4/39.9 produces
     * "javascript:nativePosition('116.4','39.9');".
     */
    public void sendLocationToWeb() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String longitude = "0";
                String latitude = "0";
                try {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // true表示只返回可用的位置提供器的匹配结果

                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!gpsEnabled) {
                        checkPermissions(locationPermissions);
                    } else {
                        String provider = locationManager.getBestProvider(createLocationCriteria(), true);
                        Location location = locationManager.getLastKnownLocation(provider);

                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                    }
                }
                catch (Exception e) {
                    Log.d("qyapp", e.getMessage());
                    Toast.makeText(MainDrsUIActivity.this, "GPS信号弱", Toast.LENGTH_SHORT).show();
                }

                String command = "javascript:nativePosition('" + longitude + "','" + latitude + "');";
                webView.a(command);
            }
        });
    }

    /**
     * Dispatches by request code only for RESULT_OK. It then handles RESULT_CANCELED for any code
     * by answering whichever chooser callback is pending. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery result: the multi-URI callback is delegated to onFileChooserResult, and
                // the single callback gets the intent's data URI, which may be null.
                case 38:
                    if (uploadMessage == null && uploadMessageArray == null)
                        return;

                    Uri result = intent == null ? null : intent.getData();
                    if (uploadMessageArray != null) {
                        onFileChooserResult(requestCode, resultCode, intent);
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                    break;

                // Camera result. With EXTRA_OUTPUT set, the camera app may return no data. In that
                // case the file written at cameraImagePath is used, if it exists. Otherwise null
                // is delivered, wrapped in a one-element array for the multi-URI callback.
                case 39:
                    Uri imageResult = intent == null ? null : intent.getData();
                    if (imageResult == null && fileExists(cameraImagePath)) {
                        imageResult = Uri.fromFile(new File(cameraImagePath));
                    }
                    if (uploadMessageArray != null) {
                        uploadMessageArray.onReceiveValue(new Uri[]{imageResult});
                        uploadMessageArray = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(imageResult);
                        uploadMessage = null;
                    }
                    break;
                // The returned "function" string is handed to webView.a. Without an intent, the
                // no-argument webView.a() is called instead.
                case 100:
                    if (intent != null) {
                        String function = intent.getStringExtra("function");
                        webView.a(function);
                    } else {
                        webView.a();
                    }
                    break;
                case 101:
                    if (intent != null) {
                        String qrcode = intent.getStringExtra("qrcode");
                        // quote the scanned text so it cannot break out of the JS string literal
                        String command = "javascript:nativeQrcode(" + JSONObject.quote(String.valueOf(qrcode)) + ");";
                        webView.a(command);
                    }
                    break;
                default:
                    break;
            }
        }

        // onFileChooserResult returns early for codes other than 38 and 39. A cancel under another
        // code therefore leaves a pending array callback as it is, while a pending single callback
        // still receives the intent's URI or null.
        if (resultCode == Activity.RESULT_CANCELED) {
            Uri cancleResult = intent == null ? null : intent.getData();
            if (uploadMessageArray != null) {
                onFileChooserResult(requestCode, resultCode, intent);
                return;
            }

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(cancleResult);
                uploadMessage = null;
            }

            return;
        }
    }

    /**
     * When false, back presses that get past the history step are handed to the page's
     * nativeGoBack('none') instead of the exit logic.
     */
    public boolean doubleBackExitEnabled = true;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first one.
     */
    private long lastBackPressTime = 0;

    /**
     * On the home page, with or without a query string, the history step is skipped. Elsewhere, if
     * webView.b() returns true, webView.c() is called and the press ends. Exit needs two presses
     * within 2000 ms. For example, a press at 10000 shows the toast, a press at 11500 finishes,
     * and a press at 12500 would instead toast again and reset the time.
     */
    @Override
    public void onBackPressed() {
        String oldUrl = webView.getUrl();
        if (oldUrl.contentEquals("https://yd.portal.example/") || oldUrl.contains("https://yd.portal.example/?")) {
            // Nothing...
        } else if (webView.b()) {
            webView.c();
            return;
        }

        if (!doubleBackExitEnabled) {
            webView.a("javascript:nativeGoBack('none');");
            return;
        }

        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTimestamp;
        } else {
            finish();
        }
    }

    /**
     * Turns a pushed "message" JSON into page commands. Both aid and device_id must parse as
     * integers. An aid of 0 with a non-zero device_id embeds the whole JSON as
     * alarmStatus.set('',1,json). aid 0 with device_id 0 does nothing. Any other aid gives
     * alarmStatus.set('aid',0). Every exception is swallowed, so bad JSON or non-numeric values
     * send nothing.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.brirolor.qy.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    String messageString = intent.getStringExtra("message");
                    String extras = intent.getStringExtra("extras");
                    StringBuilder builder = new StringBuilder();
                    builder.append("message : " + messageString + "\n");

                    if (!NetworkUtils.isEmpty(extras)) {
                        builder.append("extras : " + extras + "\n");
                    }

                    JSONObject json = new JSONObject(messageString);
                    String aid = json.getString("aid");
                    String device_id = json.getString("device_id");
                    // 此处跳转到告警推送界面
                    final String js_occ_zjbj = "javascript: if (!$('#occ_zjbj_cc').is(':hidden')) {    showLoading.init();} ";
                    String command = "";
                    if (Integer.parseInt(aid) == 0 && Integer.parseInt(device_id) != 0) {
                        // 这里是设备的JSON串
                        AppLog.debug("qyapp", "JSON: " + json);
                        command = js_occ_zjbj + "alarmStatus.set(" + "'',1," + json + ");viewApi.go('#occ_zjbj_cc');";
                    }
                    else if (Integer.parseInt(aid) == 0) {
                        // Nothing
                        return;
                    }
                    else {
                        AppLog.debug("qyapp", " AID: " + aid);
                        // For example, aid "7" yields
                        // "...alarmStatus.set('7',0);viewApi.go('#occ_zjbj_cc');".
                        command = js_occ_zjbj + "alarmStatus.set(" + "'" + aid + "',0);viewApi.go('#occ_zjbj_cc');";
                    }

                    webView.a(command);
                }
            } catch (Exception ignored){
            }
        }
    }

    /**
     * Set by registerMessageReceiver and unregistered in onDestroy.
     */
    private MessageReceiver messageReceiver;

    /**
     * On code 0 it logs success. On 6002 with a network connection, it re-posts message 1002 with
     * the same tag set after 60000 ms. With no connection it only logs. Any other code is logged
     * as an error.
     */
    private final TagAliasCallback tagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    AppLog.info("qyapp", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    AppLog.info("qyapp", logs);
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        pushHandler.sendMessageDelayed(pushHandler.obtainMessage(1002, tags), 1000 * 60);
                    } else {
                        logs = "No network";
                        AppLog.info("qyapp", logs);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    AppLog.error("qyapp", logs);
            }
        }
    };

    /**
     * Same rules as tagsCallback, but it re-posts 1001 with the alias. pushHandler's 1001 case
     * passes this callback again, so timeouts keep repeating every 60 seconds while code 6002
     * persists and the device stays connected.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    AppLog.info("qyapp", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    AppLog.info("qyapp", logs);
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        pushHandler.sendMessageDelayed(pushHandler.obtainMessage(1001, alias), 1000 * 60);
                    } else {
                        logs = "No network";
                        AppLog.info("qyapp", logs);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    AppLog.error("qyapp", logs);
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * uses that thread's Looper. Message 1001 must carry a String and 1002 a Set<String>, or the
     * casts throw ClassCastException.
     */
    private final Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    AppLog.debug("qyapp", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;

                case 1002:
                    AppLog.debug("qyapp", "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, tagsCallback);
                    break;

                default:
                    AppLog.info("qyapp", "Unhandled msg - " + msg.what);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself on the application singleton before anything else runs.
        DrsIntelligentElectricityApp.getInstance().mainActivity = this;
        checkPermissions(storageAndCameraPermissions);
        setContentView(R.layout.activity_main_web);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarLightMode(this, true);
        }
        else {
            // For android 4.4
            makeStatusBarTransparent(this);
        }

        SoftKeyboardResizer.getInstance(this).attach();

        // Shown with "加载中..." before the first page request. The web client's a(WebView, String)
        // override dismisses it when still showing. The empty cancel listener means a tap outside
        // only closes the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        webView = findViewById(R.id.gouview);
        com.tencent.smtt.sdk.o webSettings = webView.getSettings();
        webSettings.l(true);
        webSettings.c(true);
        webSettings.a( com.tencent.smtt.sdk.o.a_2.NARROW_COLUMNS); //自适应屏幕
        webSettings.a(true);
        webSettings.b(true);
        webSettings.e(true);

        webSettings.f(true);

        webSettings.d(true);

        webSettings.h(true);
        webSettings.i(true);
        webSettings.j(true);
        webSettings.k(true);

        webSettings.a(Long.MAX_VALUE);

        webSettings.a(com.tencent.smtt.sdk.o.b.ON_DEMAND);

        webSettings.a(com.tencent.smtt.sdk.o.c.HIGH);

        webSettings.a(1);

        webView.setVerticalScrollbarOverlay(true);
        webSettings.g(true);
        String homeUrl = "https://yd.portal.example/?platform=1";
        // Add auto login section
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String autoLogin = preferences.getString("autoLogin", "");
        try {
            // If encoding fails, the raw stored value is kept. With UTF-8, a value "a b" becomes
            // "a+b", appended as "&autologin=a+b".
            autoLogin = URLEncoder.encode(autoLogin, "UTF-8");
        } catch (Exception e) {

        }
        // The stored userId read here is discarded.
        preferences.getString("userId", "");
        if (autoLogin.length() > 0) {
            homeUrl += "&autologin=" + autoLogin;
        }

        // The JsBridge instance is passed to webView.a under the name "NativeFunction".
        JsBridge controller = new JsBridge(this);
        webView.a(controller, "NativeFunction");

        progressDialog.setMessage("加载中...");
        progressDialog.show();

        // Both overrides only store the callback and open the source dialog. The callback is
        // answered later from a dialog button or from onActivityResult.
        webView.setWebChromeClient(new n() {
            @Override
            public void a(m<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                showImageSourceDialog();
            }

            @Override
            public boolean a(WebView webView, m<Uri[]> filePathCallback, n.a_2 fileChooserParams) {
                uploadMessageArray = filePathCallback;
                showImageSourceDialog();

                return true;
            }
        });

        // homeUrl is reassigned above, so it cannot be captured by the anonymous client. This
        // final copy is what the retry button uses.
        final String retryUrl = homeUrl;
        webView.setWebViewClient( new r() {
            @Override
            public p a(WebView view, com.tencent.smtt.a.a.b.o request) {
                // Host filtering here applies only from Lollipop on. The c(WebView, String)
                // override below covers older versions, so each request is checked by only one of
                // them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String host = request.a().getHost();
                    if (host != null && isAdHost(host)) {
                        return new p(null, null, null);
                    }
                }
                return super.a(view, request);
            }

            @Override
            public void a(WebView view, int errorCode, String description, String failingUrl) {
                super.a(view, errorCode, description, failingUrl);

                MainDrsUIActivity.this.webView.a("<html><body><h1> </h1></body></html>", "text/html; charset=UTF-8", "");

                new AlertDialog.Builder(MainDrsUIActivity.this)
                            .setTitle("连接失败，请检查您的网络！")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainDrsUIActivity.this.webView.a(retryUrl);
                                }
                            })
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
            }

            @Override
            public void a(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (getIntent() != null) {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        try {
                            String nfMsg = bundle.getString("cn.jpush.android.EXTRA");
                            // The extra is removed before parsing, so even a malformed payload is
                            // consumed once and later calls do not replay it. A missing extra
                            // makes JSONObject throw NullPointerException, which the catch below
                            // handles.
                            getIntent().removeExtra("cn.jpush.android.EXTRA");
                            JSONObject json = new JSONObject(nfMsg);
                            String aid = json.getString("aid");
                            String device_id = json.getString("device_id");
                            // 此处跳转到告警推送界面
                            final String js_occ_zjbj = "javascript:    ";
                            String command = "";
                            if (Integer.parseInt(aid) == 0 && Integer.parseInt(device_id) != 0) {
                                // 这里是设备的JSON串
                                AppLog.debug("qyapp", "打开了的通知的JSON: " + json);
                                command = js_occ_zjbj + "alarmStatus.set(" + "'',1," + json + ");   viewApi.go('#occ_zjbj_cc');";
                                MainDrsUIActivity.this.webView.a(command);
                            }
                            else if (Integer.parseInt(aid) != 0) {
                                AppLog.debug("qyapp", "打开了的通知的AID: " + aid);
                                command = js_occ_zjbj + "alarmStatus.set(" + "'" + aid + "',0);   viewApi.go('#occ_zjbj_cc');";
                                MainDrsUIActivity.this.webView.a(command);
                            }

                        }
                        catch (JSONException | NullPointerException | NumberFormatException e) {
                            AppLog.error("qyapp", "Get message extra JSON error!");
                        }
                    }
                }
                // remove ad elements from the loaded page
                view.a("javascript: var adDiv0= document.getElementById('div-gpt-ad-1443488528500-4');" +
                        "if(adDiv0 != null)" +
                        "    adDiv0.parentNode.removeChild(adDiv0);" +
                        "var adDiv1= document.getElementById('div-gpt-ad-1443727656867-1');" +
                        "if(adDiv1 != null)" +
                        "    adDiv1.parentNode.removeChild(adDiv1);" +
                        "var adDiv2= document.getElementById('div-gpt-ad-1443488528500-5');" +
                        "if(adDiv2 != null)" +
                        "    adDiv2.parentNode.removeChild(adDiv2);");

                // Each removal is a separate script. getElementById returning null makes remove()
                // throw in the page, so a missing element stops only that script.
                view.a("javascript:document.getElementById('statusholder').remove();");
                view.a("javascript:document.getElementById('progresstextholder').remove();");
                view.a("javascript:document.getElementById('ftsiappholder').remove();");
                view.a("javascript:document.getElementById('tlbstoolbar').remove();");
                view.a("javascript:function setTop(){document.querySelector('.ad-footer').style.display=\"none\";}setTop();");
                view.a("javascript:function setBottom(){document.querySelector('.ad-footer').style.display=\"none\";}setBottom();");
                view.a("javascript:document.getElementById('ads70526725').remove();");
                view.a("javascript:document.getElementById('ads66157875').remove();");
                view.a("javascript:document.getElementById('ad_colse_container').remove();");
                super.a(view, url);
            }

            @Override
            public void a(WebView webView, String url, Bitmap favicon) {
                super.a(webView, url, favicon);
            }

            // ----------------打开下个页面用的是当前webview----------------------
            @Override
            public boolean b(WebView view, String url) {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                final PayTask payTask = new PayTask(MainDrsUIActivity.this);
                String payUrl = payTask.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(payUrl)) {
                    System.out.println("paytask:::::" + url);
                    new Thread(new Runnable() {
                        public void run() {
                            System.out.println("payTask:::" + payUrl);
                            final com.alipay.sdk.i.a_2 result = payTask.h5Pay(payUrl, true);
                            if (!TextUtils.isEmpty(result.a())) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        view.a(result.a());
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    view.a(url);
                }
                return true;
            }

            @Deprecated
            @Override
            public p c(WebView view, String url) {
                // Pre-Lollipop counterpart of the request check above. A malformed URL only prints
                // a stack trace and falls through to super.c.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        String host = new URL(url).getHost();
                        if (host != null && isAdHost(host)) {
                            return new p(null, null, null);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                return super.c(view, url);
            }
        });

        // Returning true consumes every long click, so the default long-press handling does not
        // run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.a(homeUrl);

        // Initialize Jpush library.
        JPushInterface.init(this.getApplicationContext());
        // Keeps at most 30 JPush notifications.
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 30);

        registerMessageReceiver();

        // Runs after JPush.init and receiver registration, so resumePush or stopPush act on an
        // initialised library. The alias message it posts is handled on a later turn of the
        // looper.
        restorePushState();

        // false is passed as the second argument to the update check.
        UpdateChecker.getInstance().checkForUpdate(this, false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered through the same helper.
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isForeground = false;

        // Clears the unread count on each pause. onResume then treats zero as nothing to subtract
        // from the badge.
        DrsIntelligentElectricityApp.getInstance().unreadCount = 0;
        super.onPause();
    }

    /**
     * For request 321 on M and later, each permission gets a toast. A denial where a rationale can
     * still be shown finishes the activity and skips that toast. A denial without a rationale
     * shows the failure toast. For example, storage granted and camera denied with a rationale
     * gives one success toast, then finish.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int j = 0; j < permissions.length; j++) {
                    String tips = "";
                    if (grantResults[j] == PackageManager.PERMISSION_GRANTED) {
                        tips = "权限获取成功";
                    } else {
                        if (shouldShowRequestPermissionRationale(permissions[j])) {
                            finish();
                            continue;
                        }

                        tips = "权限获取失败";
                    }

                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // Passes 0 to addBadgeCount when unreadCount is 0, otherwise -1. Since onPause zeroes the
        // count, -1 is passed only if unreadCount is set between a pause and this resume.
        DrsIntelligentElectricityApp.getInstance().addBadgeCount(DrsIntelligentElectricityApp.getInstance().unreadCount == 0 ? 0 : -1);
    }
}
