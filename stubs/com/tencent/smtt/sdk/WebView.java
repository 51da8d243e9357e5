// Stand-in for the Tencent X5 WebView (a renderer, not rebuilt here): hands on to the system android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.smtt.a.a.b.p;

public class WebView extends FrameLayout {
    private final android.webkit.WebView view;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        // the page and the bridge need these
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads a URL; a javascript: URL is run in the page and does not navigate. */
    public void a(String url) {
        if (url.startsWith("javascript:")) {
            view.evaluateJavascript(url, null);
        } else {
            view.loadUrl(url);
        }
    }

    public void a(String data, String mimeType, String encoding) {
        view.loadData(data, mimeType, encoding);
    }

    public void a() {
        view.reload();
    }

    public boolean b() {
        return view.canGoBack();
    }

    public void c() {
        view.goBack();
    }

    public String getUrl() {
        return view.getUrl();
    }

    public void a(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public o getSettings() {
        return new o(view.getSettings());
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        view.setVerticalScrollbarOverlay(overlay);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        view.setOnLongClickListener(listener);
    }

    public void setWebViewClient(final r client) {
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.b(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.a(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.a(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
                client.a(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, WebResourceRequest request) {
                return response(client.a(WebView.this, new com.tencent.smtt.a.a.b.o(request.getUrl())));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, String url) {
                return response(client.c(WebView.this, url));
            }
        });
    }

    private static WebResourceResponse response(p response) {
        return response == null ? null : new WebResourceResponse(response.mimeType, response.encoding, response.data);
    }

    public void setWebChromeClient(final n client) {
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The system's chooser parameters are dropped here and an empty a_2 is passed on,
                // whereas X5 hands the page's file chooser parameters to its client.
                return client.a(WebView.this, callback::onReceiveValue, new n.a_2());
            }

            // the file chooser of Android 4.4, which the system calls by this name
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                client.a(callback::onReceiveValue, acceptType, capture);
            }
        });
    }
}
