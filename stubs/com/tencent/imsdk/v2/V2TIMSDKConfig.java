// Stand-in for the chat SDK (Tencent IM V2TIM): SDK settings (none are read by the stand-in).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
