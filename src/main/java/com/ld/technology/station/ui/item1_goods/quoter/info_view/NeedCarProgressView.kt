/*
 * Builds a list of entries from a JSON array, one per object. Each entry shows a title built from
 * length and shipType, a fixed-price or bidding label, a progress bar comparing quotationCount
 * with needCount, and total and remaining counts. setData clears the view, builds a vertical
 * wrapper whose children come from initItem, and attaches it with initUI. Each constructor calls
 * initXML, whose body is empty.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import com.ld.library.util.TransType
import com.ld.technology.station.view.TextProgressBar
import com.lorsator.json_ext.gotDoubleString
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.UiLinearLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtShape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_java.s
import org.json.JSONArray
import org.json.JSONObject

class NeedCarProgressView : KtLinearLayout {
    private val activity: BaseActivity by lazy { context as BaseActivity }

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

    /**
     * Each call replaces all earlier content. An empty array leaves only an empty wrapper layout.
     */
    fun setData(js: JSONArray) {
        removeAllViews()
        ui_LinearLayout {
            divider = KtShape.line
            for (i in 0 until js.length()) {
                // Every element must be a JSONObject, or this cast throws a ClassCastException.
                val obj = js.get(i) as JSONObject
                initItem(obj)
            }
        }.initUI(context, this)
    }

    /**
     * Declared as an extension on the builder, so each entry becomes a child of the wrapper
     * created in setData.
     */
    private fun UiLinearLayout.initItem(json: JSONObject) {
        val quotationCount = json.gotInt("quotationCount")
        val needCount = json.gotInt("needCount")
        // The bold tags only take effect because the fixed-price branch passes this text through
        // HtmlCompat.fromHtml.
        val money = "<b>${json.gotDoubleString("money")}</b>".s(18)
        ui_LinearLayout {
            // -1 is Android's MATCH_PARENT value, so the entry fills the full width.
            width = -1
            paddingV = 17
            ui_LinearLayout {
                width = -1
                orientation = LinearLayout.HORIZONTAL
                ui_Text {
                    // A zero width with weight 1 makes the title take the spare space and pushes
                    // the price label to the right edge.
                    width = 0
                    weight = 1.0
                    textSize = 17
                    bold = true
                    text = TransType.text(
                        "车长：" + json.gotDoubleString("length") + "m", "",
                        json.gotString("shipType")
                    )
                }
                ui_Text {
                    textSize = 15
                    // Only quotationMethod 1 shows the orange fixed price. Any other value shows
                    // the bidding label.
                    if (json.gotInt("quotationMethod") == 1) {
                        textColor = KtColor.orange
                        text = HtmlCompat.fromHtml(
                            "一口价 ${money}${TransType.oneUnit}",
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        text = "竞价"
                    }
                }
            }
            ui_CustomView {
                width = -1
                height = 16
                marginTop = 12
                paddingV = 3
                loadView {
                    TextProgressBar(this@NeedCarProgressView.context).apply {
                        // progress is per mille of the needed count
                        progress = if (needCount == 0) 0 else (1000 * quotationCount) / needCount
                    }
                }
            }
            ui_LinearLayout {
                width = -1
                orientation = LinearLayout.HORIZONTAL
                marginTop = 10
                ui_Text {
                    width = 0
                    weight = 1.0
                    textSize = 14
                    textColor = KtColor.grayDeep
                    text = "总需：" + needCount + TransType.unit
                }
                ui_Text {
                    textSize = 14
                    textColor = KtColor.grayDeep
                    // With needCount 8 and quotationCount 3, this shows 5.
                    text = "还需：" + (needCount - quotationCount) + TransType.unit
                }
            }
        }
    }

    private fun initXML() {}
}
