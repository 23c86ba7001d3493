/*
 * Test screen whose text field starts with SpCache.name, or a built-in test address when that is
 * empty, and writes each later edit back to SpCache.name.
 */
package com.ld.technology.station.ui

import android.os.Bundle
import android.widget.Button
import com.ld.technology.station.R
import com.lorsator.ktui.KtEditText
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.tencent.qcloud.tuicore.dao.SpCache

class TestActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        findViewById<KtEditText>(R.id.editText).setText(SpCache.name.ifEmpty {
            "http://10.19.11.198/test/ds.html?title=测试"
        })
        findViewById<Button>(R.id.button).setOnClickListener {
        }

        // Attached after the initial setText, so the default address shown for an empty cache is
        // not itself saved.
        findViewById<KtEditText>(R.id.editText).addTextAfterListener {
            SpCache.name = it
        }
    }
}
