// Stand-in for the face-verify SDK (com.alipay.face): the result of one verification.
package com.alipay.face.api;

public class ZIMResponse {
    /** 1000: the face was verified; any other code: not verified. */
    public int code;
    public String reason;

    public ZIMResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
