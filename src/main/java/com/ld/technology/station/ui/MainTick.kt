/*
 * Schedules app-wide periodic work on an AsyncTimer built with 0 and 10*1000. start loads user
 * info, with testVerify as the callback, then starts the updater and X5 before scheduling. Each
 * run ticks both managers and then posts MSG_TICK, and stop halts the updater before the timer.
 */
package com.ld.technology.station.ui

import com.ld.technology.station.dynamic.initX5
import com.lorsator.mvp.ext_java.AsyncTimer
import com.lorsator.mvp.util.postBusMsg
import com.tencent.qcloud.tuicore.manager.AppDataManager
import com.tencent.qcloud.tuicore.manager.UpdateManager
import com.tencent.qcloud.tuicore.ui.testVerify

/**
 * Bus message posted at the end of every run, so subscribers see it only after both managers have
 * ticked.
 */
const val MSG_TICK = "tick"
class MainTick(private val activity:MainActivity):AsyncTimer(0,10*1000){
    override fun start(): AsyncTimer {
        AppDataManager.loadUserInfo {
            activity.testVerify()
        }
        UpdateManager.start(activity)
        activity.initX5()
        return super.start()
    }
    override fun run(lastTimes: Long) {
        AppDataManager.tick()
        UpdateManager.tick(activity)
        postBusMsg(MSG_TICK)
    }
    override fun stop(): AsyncTimer {
        UpdateManager.stop()
        return super.stop()
    }
}
