// Stand-in for the Alipay SDK (a billing service, not rebuilt): it reads the order of an Alipay pay link,
// and every payment stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.i.a_2;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The order of an Alipay pay link (its query), "" for any other link. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com")) || uri.getEncodedQuery() == null) {
            return "";
        }
        return uri.getEncodedQuery();
    }

    /** Always unpaid: no return URL. */
    public a_2 h5Pay(String order, boolean showLoading) {
        return new a_2("");
    }
}
