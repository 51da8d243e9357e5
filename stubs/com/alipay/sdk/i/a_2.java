// Stand-in for the Alipay SDK's H5 pay result.
package com.alipay.sdk.i;

public class a_2 {
    private final String returnUrl;

    public a_2(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** The URL to load after paying. */
    public String a() {
        return returnUrl;
    }
}
