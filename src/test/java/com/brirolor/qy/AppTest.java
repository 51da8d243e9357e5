/*
 * Base for the Robolectric tests. start takes MainDrsUIActivity through its whole start-up and
 * takes the WebView from inside the layout's gouview container. The helpers reach the page's
 * recorded scripts, the bridge registered as NativeFunction, and the main looper. Subclasses call
 * start first, because the other helpers read the fields it sets.
 */
package com.brirolor.qy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** Starts the app as its launcher does and reaches the page's side of the WebView. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainDrsUIActivity> controller;
    protected MainDrsUIActivity activity;
    protected WebView page;

    protected void start(Intent intent) {
        controller = Robolectric.buildActivity(MainDrsUIActivity.class, intent).setup();
        activity = controller.get();
        // The WebView is the first child of the gouview container.
        page = (WebView) ((ViewGroup) activity.findViewById(R.id.gouview)).getChildAt(0);
    }

    protected void start() {
        start(null);
    }

    protected List<String> scripts() {
        // Casts the page's shadow to RecordingWebView and returns the scripts it collected.
        return ((RecordingWebView) Shadow.extract(page)).scripts;
    }

    protected JsBridge bridge() {
        return (JsBridge) shadowOf(page).getJavascriptInterface("NativeFunction");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background work has posted what is awaited. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds. It returns even if done
        // never holds, and the caller's assertion then fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs whatever the background thread has posted to the main
            // looper.
            idle();
        }
    }
}
