// Stand-in for the Tencent X5 WebViewClient: its bodies do what the system WebViewClient does by default.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.a.a.b.o;
import com.tencent.smtt.a.a.b.p;

public class r {
    /** shouldOverrideUrlLoading */
    public boolean b(WebView view, String url) {
        return false;
    }

    /** onPageStarted */
    public void a(WebView view, String url, Bitmap favicon) {
    }

    /** onPageFinished */
    public void a(WebView view, String url) {
    }

    /** onReceivedError */
    public void a(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** shouldInterceptRequest: null lets the request through */
    public p a(WebView view, o request) {
        return c(view, request.a().toString());
    }

    /** shouldInterceptRequest by URL */
    public p c(WebView view, String url) {
        return null;
    }
}
