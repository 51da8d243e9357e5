/*
 * Runs the main activity through its full setup under Robolectric and prints the URL its page
 * loaded and the loading dialog's message, so a person can see what start-up shows. It asserts
 * nothing, so it passes whenever start-up does not throw.
 */
package com.brirolor.qy;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as its host would and prints what it shows (mvn test -Dtest=StartApp). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainDrsUIActivity activity = Robolectric.buildActivity(MainDrsUIActivity.class).setup().get();
        // The page is the first child of the gouview container.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.gouview)).getChildAt(0);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        System.out.println("Loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("Dialog: " + shadowOf(dialog).getMessage() + (dialog.isShowing() ? " (showing)" : ""));
    }
}
