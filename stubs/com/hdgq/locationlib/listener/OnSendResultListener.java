// Stand-in for the freight-platform location SDK's OnSendResultListener: the answer to a position report.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> shippingNoteInfos);

    void onSuccess(List<ShippingNoteInfo> shippingNoteInfos);
}
