/*
 * Starts SplashActivity as soon as it is created, via openIntent with clearTask and startFinish,
 * and sets no layout.
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorsator.mvp.ext_app.openIntent

class EnterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openIntent(SplashActivity::class).clearTask().startFinish()
    }
}
