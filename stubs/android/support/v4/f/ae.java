// Stand-in for the obfuscated support library helper: hands on to the served ViewCompat.
package android.support.v4.f;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ae {
    public static void a(View view, boolean fitSystemWindows) {
        ViewCompat.setFitsSystemWindows(view, fitSystemWindows);
    }
}
