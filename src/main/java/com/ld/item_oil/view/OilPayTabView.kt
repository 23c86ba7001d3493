/*
 * Tab bar with two fixed payment options, showing a payment code or paying directly, each drawn as
 * text under a 40 by 40 icon. Every constructor runs initXML, which sets the item template, binds
 * each option's name and icon, and shows the selected tab at full opacity and the others at half.
 * While isCanChange is false, the intercept callback blocks every switch, and a tap on position 1
 * also shows a toast asking the user to choose a station first.
 */
package com.ld.item_oil.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.ld.item_oil.R
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtTabView
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity

class OilPayTabView : KtTabView {

    /**
     * The cast is deferred until the first toast, and it fails if the hosting context is not a
     * BaseActivity.
     */
    private val activity by lazy { context as BaseActivity }

    //是否可以主动支付（如果不可以主动支付则锁定）
    var isCanChange = true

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
        itemUI = ui_Text {
            paddingTop = 22
            paddingBottom = 17
            textColor = KtColor.white
            textSize = 15
            gravity = Gravity.CENTER
            imageRes = R.mipmap.icon_oil_pay1
            imageDirect = "top"
            imageHeight = 40
            imageWidth = 40
            imagePadding = 8
        }
        // Here Bean is the nested class below, not the package-level Bean, and the icon must be
        // refreshed after imageRes changes.
        setItemConvert { view, position, b ->
            val bean: Bean = b as Bean
            val t = view as KtTextView
            t.setText(bean.name)
            t.imageRes = bean.img
            t.notifyImage()
        }
        setOnItemSelect { view, select, position, b ->
            view.alpha = if (select) 1f else 0.5f
        }
        // Returns true whenever isCanChange is false, whatever the position, and only position 1
        // also gets the toast.
        setOnItemIntercept { viewGroup, i, o ->
            val aa = !isCanChange
            if (aa && i == 1)
                activity.toast("请先选择油站")
            return@setOnItemIntercept aa
        }
        datas = (
            listOf(
                Bean("出示付款码", R.mipmap.icon_oil_pay1),
                Bean("主动付款", R.mipmap.icon_oil_pay2)
            )
        )
    }

    class Bean(var name: String, var img: Int)
}
