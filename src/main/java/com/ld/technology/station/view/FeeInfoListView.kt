/*
 * Shows name/value pairs from a JSONArray as stacked rows, with each name on the left and its
 * value on the right. The constructor fills the view with three sample rows through setData. Each
 * later setData call clears the view and rebuilds it from the new array.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.jsOf
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeeInfoListView : KtLinearLayout {

    @Throws(JSONException::class)
    constructor(context: Context) : super(context) {
        initXML()
    }

    @Throws(JSONException::class)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    @Throws(JSONException::class)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    // Fills the view with fixed sample rows
    @Throws(JSONException::class)
    private fun initXML() {
        // These rows last only until the first external setData call, because setData begins with
        // removeAllViews.
        setData(
            jsOf(
                Json().put("name", "预付现金").put("value", "25120元"),
                Json().put("name", "预付油卡").put("value", "1234元"),
                Json().put("name", "尾款现金").put("value", "331元")
            )
        )
    }

    /**
     * Each element must be a JSONObject, or the cast throws ClassCastException. An empty array
     * leaves only an empty column container.
     */
    fun setData(js: JSONArray) {
        removeAllViews()
        ui_LinearLayout {
            if (js != null) {
                for (i in 0 until js.length()) {
                    val j = js.get(i) as JSONObject
                    val name = j.gotString("name")
                    val value = j.gotString("value")
                    ui_LinearLayout {
                        width = MATCH_PARENT
                        orientation = HORIZONTAL
                        marginTop = 12
                        ui_Text {
                            // A zero width with weight 1 gives the name all the space the value
                            // does not need, which pushes the value to the right edge.
                            width = 0
                            weight = 1.0
                            textSize = 14
                            textColor = KtColor.textLight
                            text = name
                        }
                        ui_Text {
                            marginLeft = 15
                            textSize = 14
                            text = value
                        }
                    }
                }
            }
        }.initUI(context, this)
    }


}
