/*
 * Activity template that sets the button layout, then runs initData and initEvent in that order,
 * wiring the OK button to ok() through setDelayClickListener.
 */
package com.ld.technology.station.ui.demo

import android.os.Bundle
import android.widget.Button
import com.ld.technology.station.R
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener

class DemoActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initEvent, since findViewById returns null until a content view exists.
        setContentView(R.layout.demo_activity_button)
        initData()
        initEvent()
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    override fun initData() {
    }

    private fun ok(){

    }

}
