package com.brirolor.qy;

import android.app.Activity;

public class MainActivity extends Activity {
    /** Whether the app is in front; the push receiver reads it. */
    public static boolean isForeground = false;
}
