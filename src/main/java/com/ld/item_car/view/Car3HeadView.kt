/*
 * Shows a ship summary header read straight from a JSON object. Each constructor inflates the same
 * layout into this frame, and setData then fills the icon, the title and the identification-number
 * label from named keys. setData must run after construction, because it looks up the inflated
 * child views by id.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.ld.item_car.R
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
import org.json.JSONObject

class Car3HeadView : FrameLayout {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    private fun initXML() {
        inflate(context, R.layout.view_car3_head, this)
    }

    fun setData(data: JSONObject) {
        // A status of 0 picks the default sample image, and any other value picks the other one.
        val shipBookStatus = data.gotInt("shipBookStatus")
        findViewById<KtImageView>(R.id.imageIcon).setImageResource(
            when (shipBookStatus) {
                0 -> R.mipmap.img_car3_sample_def
                else -> R.mipmap.img_car3_sample
            }
        )
        findViewById<TextView>(R.id.textTitle).text = data.gotString("shipName")
        findViewById<TextView>(R.id.textOwner).text = "船舶识别号：${data.gotString("imo")}"
    }
}
