package com.lorsator.http.callback;

import com.lorsator.http.Link;

/** Hears every request that failed with an exception, before its error callback runs. */
public interface HttpExceptionDealer {
    void deal(Link link, Exception e);
}
