// Stand-in for the Tencent X5 WebResourceRequest.
package com.tencent.smtt.a.a.b;

import android.net.Uri;

public class o {
    private final Uri url;

    public o(Uri url) {
        this.url = url;
    }

    public Uri a() {
        return url;
    }
}
