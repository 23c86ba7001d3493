/*
 * Binds each BankcardBean to an item_bankcard row. It shows either the claim tip or the default
 * toggle, loads the logo and reveals or masks the account number. Tapping the default toggle calls
 * apiBankcard.setDefaultBankcard; on success clearDefault unmarks every loaded bean, this bean is
 * marked, the whole list redraws, and a bus message goes to BankcardActivity. Tapping the row
 * opens BankcardInfoActivity with the card id. The masked or revealed state is kept on the bean
 * itself, so it survives rebinding.
 */
package com.ld.item_bankcard.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_bankcard.R
import com.ld.item_bankcard.ui.BankcardActivity
import com.ld.item_bankcard.ui.BankcardInfoActivity
import com.ld.library.bean.BankcardBean
import com.ld.library.util.okSuccess
import com.ld.library.util.setColorStringBg
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.postBusMsg
import com.tencent.qcloud.tuicore.api.apiBankcard

class BankcardAdapter(val base: BaseView, val isMine: Boolean) :
    QuickAdapter<BankcardBean>(R.layout.item_bankcard) {
    override fun View.convert(holder: BaseViewHolder, bean: BankcardBean) {
        //是否提示属于我自己
        findViewById<KtTextView>(R.id.textTip).isVisible =
            isMine && bean.actualRelation == 0 && bean.claimState == 1
        // The default button shows where the tip doesn't, so this has to run after textTip is
        // set.
        findViewById<KtTextView>(R.id.buttonDefault).isVisible =
            !findViewById<KtTextView>(R.id.textTip).isVisible
        //logo
        findViewById<KtImageView>(R.id.imageLogo).apply {
            // Rows are recycled, so this cancels any Glide load still pending from an earlier bean
            // that could otherwise finish into this view.
            Glide.with(this).clear(this)
            val icon = bean.icon
            // The icon's prefix picks the source: a full http or file URL is loaded directly, a
            // leading slash marks a server path, a leading hash marks a color, and anything else
            // is taken as a mipmap name.
            if (icon.startsWith("http") || icon.startsWith("file:")) {
                if (this@apply is KtImageView) {
                    if (icon.startsWith("file:"))
                        setPathString(icon)
                    else setUrlString(icon)
                }
                Glide.with(this@apply).setDefaultRequestOptions(GLIDE_OPTION).load(icon)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(this@apply)
            } else if (icon.startsWith("/")) {
                // A server path is joined to the base URL, so "/logo.png" becomes KtUi.baseUrl
                // followed by "/logo.png".
                val url = KtUi.baseUrl + icon
                if (this@apply is KtImageView) {
                    if (url.startsWith("file:"))
                        setPathString(url)
                    else setUrlString(url)
                }
                Glide.with(this@apply).setDefaultRequestOptions(GLIDE_OPTION).load(url)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(this@apply)
            } else if (icon.startsWith("#")) {
                // A color string that can't be parsed falls back to 0, which draws as fully
                // transparent.
                val color = try {
                    Color.parseColor(icon)
                } catch (e: Exception) {
                    0
                }
                setImageDrawable(ColorDrawable(color))
            } else {
                // getIdentifier returns 0 when no mipmap has that name, and any exception here is
                // dropped so the rest of the row still binds.
                try {
                    setImageResource(
                        context.resources.getIdentifier(
                            icon,
                            "mipmap",
                            context.packageName
                        )
                    )
                } catch (e: Exception) {
                }
            }
        }
        //银行
        findViewById<TextView>(R.id.textBankName).text = bean.bankName
        //姓名
        findViewById<KtTextView>(R.id.textUserName).labelText = bean.accountName
        //默认
        findViewById<KtTextView>(R.id.buttonDefault)
            .setImage(
                resources.getDrawable(
                    if (bean.isDefault) R.mipmap.icon_radio_white_1 else R.mipmap.icon_radio_white_0,
                    context.theme
                )
            )
        //背景色
        findViewById<KtLinearLayout>(R.id.viewItem).setColorStringBg(bean.color)
        //设置可见性
        fun resetVisible() {
            // The eye icon and the account text both follow bean.isVisible. As a local function,
            // it lets the click listener refresh just these two views.
            findViewById<KtImageView>(R.id.imageVisible).setImageResource(
                if (bean.isVisible) R.mipmap.icon_white_visible_1 else R.mipmap.icon_white_visible_0
            )
            findViewById<TextView>(R.id.textCode).text =
                if (bean.isVisible) bean.accountNumber else bean.accountNumberPoint
        }
        resetVisible()
        findViewById<KtTextView>(R.id.buttonDefault).setDelayClickListener {
            // An already-default card sends no request.
            if (bean.isDefault) return@setDelayClickListener
            apiBankcard.setDefaultBankcard(bean.id).okSuccess(base) {
                // All flags are cleared before this bean is set, so afterwards only this bean in
                // data is default. The full redraw is needed because other rows' radio icons
                // change too.
                clearDefault()
                bean.isDefault = true
                notifyDataSetChanged()
                // The message sent to BankcardActivity depends on isMine, either UPDATE_1 or
                // UPDATE_0.
                if (isMine) postBusMsg(BankcardActivity::class, "UPDATE_1")
                else postBusMsg(BankcardActivity::class, "UPDATE_0")
            }
        }
        //set点击回调
        findViewById<KtImageView>(R.id.imageVisible).setOnClickListener {
            // This only flips local state on the bean and sends no request.
            bean.isVisible = !bean.isVisible
            resetVisible()
        }
        //点击item
        findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
            // The info screen receives the card id under the extra key "id".
            openIntent(BankcardInfoActivity::class)
                .putExtra("id", bean.id).start()
        }
    }

    /**
     * This does not redraw the list, so callers must notify the adapter themselves, as the
     * default-button handler does.
     */
    fun clearDefault() {
        data.forEach {
            it.isDefault = false
        }
    }
}
