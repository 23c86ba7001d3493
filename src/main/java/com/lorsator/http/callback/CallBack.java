/*
 * A callback with no argument and no result, run through call().
 */
package com.lorsator.http.callback;

public interface CallBack {
    void call();
}
