/*
 * Shows OilCardBean entries as a vertical list, each drawn by an OilCardItemView inside a margined
 * row, built once at construction through the ui_LinearList DSL. Each row binds its bean, lets a
 * card become the default by clearing the flag on every entry and redrawing, and on a delayed
 * click opens a detail screen picked by card type.
 */
package com.ld.item_oil.ui.oilcard

import android.content.Context
import android.util.AttributeSet
import com.ld.item_oil.ui.oil2.OilCard2InfoActivity
import com.lorsator.ktui.findView
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener

class OilCardListView : KtLinearListView<OilCardBean> {
    private val activity by lazy { context as BaseActivity }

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
     * Every constructor calls this, so the list is built whether the view is created in code or
     * inflated from layout XML.
     */
    private fun initXML() {
        ui_LinearList<OilCardBean> {
            width = -1

            itemUI {
                width = -1
                isAlphaClick = true

                ui_CustomView("itemView") {
                    marginH = 15
                    marginBottom = 12
                    loadView { OilCardItemView(context) }
                }
            }
            itemConvert { position, data ->
                val item = this
                // This key must match the name given to the custom view in itemUI.
                val view = (item.findView<OilCardItemView>("itemView"))
                view.setData(data)
                // Only the selected card stays marked as default
                view.setOnDefault {
                    list.forEach {
                        it.isDefault = false
                    }
                    data.isDefault = true
                    // Redraws all rows, so the card that lost its default flag is rebound too.
                    notifyDataChanged()
                }
                item.setDelayClickListener {
                    // Cards of any other type do nothing when clicked.
                    when (data.oilCardType) {
                        2 -> openIntent<OilCard2InfoActivity>(item)
                            .putExtra("id", data.id).start()
                        3 -> openIntent<OilCardInfoActivity>(item)
                            .putExtra("id", data.id).start()
                    }
                }
            }
        }.initUI(context, this)

    }

}
