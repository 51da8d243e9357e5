// Stand-in for the Tencent X5 WebResourceResponse.
package com.tencent.smtt.a.a.b;

import java.io.InputStream;

public class p {
    public final String mimeType;
    public final String encoding;
    public final InputStream data;

    public p(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }
}
