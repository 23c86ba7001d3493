// Stand-in for the face-verify SDK (com.alipay.face): makes the verify facade for a page.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacadeBuilder {
    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}
