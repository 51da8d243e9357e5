// Stand-in for the Tencent X5 ValueCallback.
package com.tencent.smtt.sdk;

public interface m<T> {
    void onReceiveValue(T value);
}
