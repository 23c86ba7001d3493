// Stand-in for the AMap search SDK's AMapException: a search error and the result codes the callbacks carry.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1806;
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1902;

    public AMapException(String message) {
        super(message);
    }
}
