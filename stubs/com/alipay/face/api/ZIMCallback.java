// Stand-in for the face-verify SDK (com.alipay.face): the verify result callback.
package com.alipay.face.api;

public interface ZIMCallback {
    /** Gets the result of ZIMFacade.verify; the return value tells whether the SDK page may close. */
    boolean response(ZIMResponse response);
}
