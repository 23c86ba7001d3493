/*
 * Lists goods orders in one of two modes, chosen by isMy. The personal mode shows the order number
 * and quote status. The public mode shows time, distance and a grab-order button. Both modes fill
 * the site list, request signs, load duration, goods info and quote type. Both item and button
 * taps open the order details from inside context.testVerify. All rows share one VoicePlayer, and
 * playId names the order whose voice is active, so each refresh shows that row with an animated
 * icon.
 */
package com.ld.technology.station.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.BaseApp
import com.ld.library.util.VoicePlayer
import com.ld.library.util.dynamic
import com.ld.technology.station.R
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity
import com.ld.technology.station.view.ItemSiteListView
import com.ld.technology.station.view.LenSignsView
import com.lorsator.http.NetBean
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.http.callback.HttpStringCallBack
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiOrder
import com.tencent.qcloud.tuicore.ui.testVerify

class Goods3Adapter(private val isMy: Boolean = false) :
    QuickAdapter<GoodsBean>(R.layout.item_goods3) {
    /**
     * One player for the whole list. Any tap on a play button stops it before anything else
     * happens, so at most one voice plays at a time.
     */
    val player = VoicePlayer(BaseApp.app)
    /**
     * An empty value means no row is playing. It is matched against bean.orderID during every
     * bind.
     */
    var playId = ""
    override fun View.convert(holder: BaseViewHolder, bean: GoodsBean) {
        // Rows are recycled, so both modes must set every visibility on each bind. Otherwise a
        // view could keep the state left by a row of the other mode.
        findViewById<LinearLayout>(R.id.viewStatus).visibility =
            if (isMy) View.VISIBLE else View.GONE
        // 全部东西
        findViewById<TextView>(R.id.textTime).visibility =
            if (!isMy) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textMeters).visibility =
            if (!isMy) View.VISIBLE else View.GONE
        findViewById<KtLinearLayout>(R.id.viewButton).visibility =
            if (!isMy) View.VISIBLE else View.GONE
        // 我的
        if (isMy) {
            findViewById<TextView>(R.id.textCode).text = "订单编号：${bean.orderNum}"
            // 报价状态
            when (bean.quotationStatus) {
                0 -> {//未报价
                    findViewById<TextView>(R.id.textStatus).text = "未报价"
                    findViewById<TextView>(R.id.textStatus).setTextColor(KtColor.orange)
                }
                1 -> {//已报价
                    findViewById<TextView>(R.id.textStatus).text = "已报价"
                    findViewById<TextView>(R.id.textStatus).setTextColor(KtColor.cyan)
                }
                2 -> {//已中标
                    findViewById<TextView>(R.id.textStatus).text = "已中标"
                    findViewById<TextView>(R.id.textStatus).setTextColor(KtColor.green)
                }
                3 -> {//未中标
                    findViewById<TextView>(R.id.textStatus).text = "未中标"
                    findViewById<TextView>(R.id.textStatus).setTextColor(KtColor.gray)
                }
            }
        }
        findViewById<ItemSiteListView>(R.id.itemSiteListView)
            .setData(bean.titleArray)
        findViewById<TextView>(R.id.textTime).text = bean.time.dynamic()
        // The unit suffix is passed through c with a colour code before the whole string is parsed
        // as legacy HTML. Any markup c returns is therefore rendered, not shown as text.
        findViewById<TextView>(R.id.textMeters).text =
            HtmlCompat.fromHtml(
                "${bean.kilometers}${"nm".c("#989b9f")}",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        findViewById<LenSignsView>(R.id.lenSignsView).setData(bean.lTranOrderAsk)
        findViewById<TextView>(R.id.textLoadDuration).text = bean.loadDuration
        findViewById<TextView>(R.id.textGoodInfo).text = bean.goodInfo
        // 报价方式：1、一口价 2、竞价
        when (bean.quotationMethod) {
            1 -> {
                findViewById<TextView>(R.id.textQuoteType).text = "一口价"
                findViewById<TextView>(R.id.textQuoteType).setTextColor(KtColor.orange)
            }
            2 -> {
                findViewById<TextView>(R.id.textQuoteType).text = "竞价"
                findViewById<TextView>(R.id.textQuoteType).setTextColor(KtColor.text)
            }
        }
        // One lambda serves both the item and the grab button, so both open the same details
        // screen with orderID under the "id" extra.
        val click: (View) -> Unit = {
            context.testVerify {
                openIntent(OrderInfoActivity::class)
                    .putExtra("id", bean.orderID).start()
            }
            Unit
        }
        //点击条目
        findViewById<FrameLayout>(R.id.viewItem).setDelayClickListener(action = click)
        //点击快速抢单
        findViewById<KtTextView>(R.id.buttonSeizeOrder).setDelayClickListener(
            action = {
                findViewById<FrameLayout>(R.id.viewItem).performClick()
            }
        )
        // 播放语音
        if (playId == bean.orderID) {
            //播放
            Glide.with(this)
                .asGif()
                .load(R.mipmap.icon_voice_play)
                .into(findViewById<KtImageView>(R.id.buttonPlay))

        } else {
            // Resetting the static icon is needed because a recycled view may still hold the GIF
            // from a row that was playing.
            findViewById<KtImageView>(R.id.buttonPlay).setImageResource(R.mipmap.icon_voice)
        }
        findViewById<KtImageView>(R.id.buttonPlay).setOnClickListener {
            // This is read before anything changes. True means the tap was on the row already
            // marked as playing.
            val bool = playId == bean.orderID
            if (player.isPlaying()) {
                player.stop()
            }
            // Example: if order A is playing and B is tapped, playback stops and B's voice is
            // requested. If A is tapped again, playback only stops here and nothing is fetched.
            if (!bool) {
                apiOrder.goodsVoice(bean.orderID)
                    .error(object : HttpStringCallBack() {
                        override fun logic(s: String) {
                            // On a failed request the marker is cleared, so no row keeps the
                            // animated icon.
                            playId = ""
                            notifyDataSetChanged()
                        }
                    })
                    .ok(object : HttpCallBack() {
                        override fun result(netBean: NetBean) {
                            // The clip plays from netBean.string. When it finishes, the callback
                            // clears playId and refreshes, so the row returns to the static icon.
                            player.play(netBean.string) {
                                playId = ""
                                notifyDataSetChanged()
                            }
                        }
                    })
                // Marks this order as active and refreshes, so its row switches to the animated
                // icon. The callbacks above clear the mark again.
                playId = bean.orderID
                notifyDataSetChanged()
            }
        }
    }
}
