/*
 * A callback that receives a single boolean result through callback(boolean).
 */
package com.lorsator.http.callback;

public interface HttpBooleanCallBack {
    void callback(boolean result);
}
