package com.lorsator.http.callback;

/** Gets a text on the main thread: the response body, a saved file's path, or an error message. */
public abstract class HttpStringCallBack {
    public abstract void logic(String s);
}
