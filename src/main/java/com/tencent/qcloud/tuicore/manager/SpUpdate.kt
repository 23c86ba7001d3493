/*
 * Keeps app-update settings as properties stored through SpDelegate's string, boolean and
 * expiring-string delegates.
 */
package com.tencent.qcloud.tuicore.manager

import com.lorsator.mvp.util.sp.SpDelegate

object SpUpdate : SpDelegate() {

    var apkPath by string()
    var apkUrl by string()
    var version by string()
    /**
     * The argument is 60 * 60 * 24, which evaluates to 86400.
     */
    var ignoreVersion by stringExp(60 * 60 * 24) //忽略本次更新多久
    var describe by string()
    var isForce by boolean() //是否强制更新
    var mustWifi by boolean_(true) //是否必须在WiFi环境下更新
}
