// Stand-in for the Alipay SDK pay call: no payment service here, so every payment answers "failed".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the SDK call; resultStatus "4000" (payment failed), nothing is charged. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", orderInfo == null || orderInfo.isEmpty() ? "no order" : "payment is not available here");
        result.put("result", "");
        return result;
    }
}
