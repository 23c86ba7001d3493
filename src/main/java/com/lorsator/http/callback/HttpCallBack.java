package com.lorsator.http.callback;

import com.lorsator.http.NetBean;

/** Gets the parsed response of a request, on the main thread. */
public abstract class HttpCallBack {
    public abstract void result(NetBean bean);
}
