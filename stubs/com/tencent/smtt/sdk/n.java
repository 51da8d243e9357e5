// Stand-in for the Tencent X5 WebChromeClient: its bodies do what the system WebChromeClient does by default.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class n {
    /** The file chooser's parameters. */
    public static class a_2 {
    }

    /** onShowFileChooser */
    public boolean a(WebView webView, m<Uri[]> filePathCallback, a_2 fileChooserParams) {
        return false;
    }

    /** openFileChooser of Android 4.4 */
    public void a(m<Uri> uploadMsg, String acceptType, String capture) {
    }
}
