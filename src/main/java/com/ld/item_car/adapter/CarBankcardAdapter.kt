/*
 * Binds each BankcardBean of a vehicle's bank-card list. It loads the bank logo from a URL, a
 * file, a server-relative path, a color string or a mipmap name, and shows the bank and holder
 * names, a default radio icon and the card's colored background. The user can toggle between the
 * full and the masked account number. Tapping a card sends its new default flag for vehicleID
 * through apiBankcard; in the okSuccess block it clears every card's flag, sets the tapped one and
 * redraws the list.
 */
package com.ld.item_car.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.library.bean.BankcardBean
import com.ld.library.util.okSuccess
import com.ld.library.util.setColorStringBg
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiBankcard

class CarBankcardAdapter(private val base: BaseView, private val vehicleID: String) :
    QuickAdapter<BankcardBean>(R.layout.item_car_bankcard) {

    override fun View.convert(holder: BaseViewHolder, bean: BankcardBean) {
        //加载银行logo
        (findViewById<KtImageView>(R.id.imageLogo) as ImageView).apply {
            // Cancels any Glide load still pending on this recycled ImageView, so an earlier row's
            // logo cannot arrive after this row's.
            Glide.with(this).clear(this)
            when {
                bean.icon.startsWith("http") || bean.icon.startsWith("file:") -> {
                    if (this is KtImageView) {
                        if (bean.icon.startsWith("file:")) {
                            setPathString(bean.icon)
                        } else {
                            setUrlString(bean.icon)
                        }
                    }
                    Glide.with(this)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(bean.icon)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(this)
                }
                // A leading slash marks a server path: /logo/abc.png becomes KtUi.baseUrl followed
                // by /logo/abc.png.
                bean.icon.startsWith("/") -> {
                    val url = KtUi.baseUrl + bean.icon
                    if (this is KtImageView) {
                        if (url.startsWith("file:")) {
                            setPathString(url)
                        } else {
                            setUrlString(url)
                        }
                    }
                    Glide.with(this)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(url)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(this)
                }
                // #RRGGBB or #AARRGGBB strings become a solid color fill, so #FF0000 gives red; a
                // value that cannot be parsed falls back to a transparent drawable.
                bean.icon.startsWith("#") -> {
                    try {
                        setImageDrawable(ColorDrawable(Color.parseColor(bean.icon)))
                    } catch (e: Exception) {
                        setImageDrawable(ColorDrawable(0))
                    }
                }
                else -> {
                    // Any other value is taken as a mipmap resource name and looked up in this
                    // app's package.
                    try {
                        setImageResource(resources.getIdentifier(bean.icon, "mipmap", context.packageName))
                    } catch (e: Exception) {

                    }
                }
            }
        }
        findViewById<TextView>(R.id.textBankName).text = bean.bankName
        //用户名字
        findViewById<KtTextView>(R.id.textUserName)
            .labelText = bean.accountName
        //是否默认
        findViewById<KtTextView>(R.id.buttonDefault)
            .setImage(
                resources.getDrawable(
                    if (bean.isNow) R.mipmap.icon_radio_white_1
                    else R.mipmap.icon_radio_white_0, context.theme
                )
            )
        //背景
        findViewById<KtLinearLayout>(R.id.viewItem)
            .setColorStringBg(bean.color)

        // Shows the full accountNumber and the visible icon when isVisible is true, otherwise
        // accountNumberPoint and the hidden icon. It is kept as a lambda so that both the bind and
        // the eye click reuse it.
        val resetVisible = {
            findViewById<KtImageView>(R.id.imageVisible)
                .setImageResource(
                    if (bean.isVisible) R.mipmap.icon_white_visible_1
                    else R.mipmap.icon_white_visible_0
                )
            findViewById<TextView>(R.id.textCode).text =
                if (bean.isVisible) bean.accountNumber
                else bean.accountNumberPoint
        }
        resetVisible.invoke()
        findViewById<KtImageView>(R.id.imageVisible).setOnClickListener {
            // The flag lives on the bean rather than on the view, so the choice survives
            // rebinding; only this row's views are refreshed directly.
            bean.isVisible = !bean.isVisible
            resetVisible.invoke()
        }
        //点击设置默认
        findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
            // Tapping flips the default. For cards A (default) and B, tapping B sends 1, and after
            // success only B is default; tapping B again sends 0 and leaves no default.
            val value = !bean.isNow
            apiBankcard.setDefaultCarBankcard(vehicleID, bean.id, if (value) 1 else 0)
                .okSuccess(base) {
                    // Clearing every card before setting this one leaves at most one default in
                    // the list, and notifyDataSetChanged then redraws every radio icon.
                    clearDefault()
                    bean.isNow = value
                    notifyDataSetChanged()
                }
        }
    }

    private fun clearDefault() {
        data.forEach { it.isNow = false }
    }
}
