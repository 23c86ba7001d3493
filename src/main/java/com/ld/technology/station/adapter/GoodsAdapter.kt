/*
 * Binds each GoodsBean row of a goods list and lets one row at a time play a voice clip for its
 * order. The isMy flag picks between two versions of the same row: a status label with the order
 * number, or time, distance and action buttons. Voice playback is shared across rows through one
 * VoicePlayer and playId, the order ID of the row marked as playing. Every change to playId is
 * followed by notifyDataSetChanged, so each row redraws its play icon.
 */
package com.ld.technology.station.adapter

import android.view.View

import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.BaseApp
import com.ld.library.util.VoicePlayer
import com.ld.library.util.dynamic
import com.ld.technology.station.R
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiOrder
import com.tencent.qcloud.tuicore.ui.testVerify
import kotlinx.android.synthetic.main.item_goods.view.*

class GoodsAdapter(private val isMy: Boolean = false) :
    QuickAdapter<GoodsBean>(R.layout.item_goods) {

    // One player serves the whole adapter, so starting a clip in one row stops the clip started
    // from another.
    val player = VoicePlayer(BaseApp.app)
    // Empty means no row is marked as playing; each row compares it with its orderID during
    // binding.
    var playId = ""

    override fun View.convert(holder: BaseViewHolder, bean: GoodsBean) {
        viewStatus.visibility = if (isMy) View.VISIBLE else View.GONE
        textTime.visibility = if (!isMy) View.VISIBLE else View.GONE
        textMeters.visibility = if (!isMy) View.VISIBLE else View.GONE
        viewButton.visibility = if (!isMy) View.VISIBLE else View.GONE
        if (isMy == true) {
            textCode.text = "订单编号：${bean.orderNum}"
            // Maps quotationStatus 0 to 3 onto a label and colour; any other value sets nothing
            // here.
            when (bean.quotationStatus) {
                0 -> {
                    textStatus.text = "未报价"
                    textStatus.setTextColor(KtColor.orange)
                }
                1 -> {
                    textStatus.text = "已报价"
                    textStatus.setTextColor(KtColor.cyan)
                }
                2 -> {
                    textStatus.text = "已中标"
                    textStatus.setTextColor(KtColor.green)
                }
                3 -> {
                    textStatus.text = "未中标"
                    textStatus.setTextColor(KtColor.gray)
                }
            }
        }
        itemSiteListView.setData(bean.titleArray)
        textTime.text = bean.time.dynamic()
        // The combined string is parsed as legacy-mode HTML, so any markup that c adds around the
        // unit takes effect.
        textMeters.text = HtmlCompat.fromHtml(
            "${bean.kilometers}${"km".c("#989b9f")}",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        lenSignsView.setData(bean.lTranOrderAsk)
        textLoadDuration.text = bean.loadDuration
        textGoodInfo.text = bean.goodInfo
        when (bean.quotationMethod) {
            1 -> {
                textQuoteType.text = "一口价"
                textQuoteType.setTextColor(KtColor.orange)
            }
            2 -> {
                textQuoteType.text = "竞价"
                textQuoteType.setTextColor(KtColor.text)
            }
        }
        viewItem.setDelayClickListener {
            context.testVerify {
                openIntent(OrderInfoActivity::class)
                    .putExtra("id", bean.orderID)
                    .start()
            }
        }
        // The grab-order button reuses the row's click handler, so both go through testVerify
        // before opening OrderInfoActivity with the order ID.
        buttonSeizeOrder.setDelayClickListener {
            viewItem.performClick()
        }
        if (playId == bean.orderID) {
            Glide.with(this).asGif().load(R.mipmap.icon_voice_play).into(buttonPlay)
        } else {
            buttonPlay.setImageResource(R.mipmap.icon_voice)
        }
        buttonPlay.setOnClickListener {
            // Tapping the item that is already playing only stops playback
            val isPlay = playId == bean.orderID
            // Any clip is stopped first, whichever row started it.
            if (player.isPlaying()) {
                player.stop()
            }
            if (!isPlay) {
                apiOrder.goodsVoice(bean.orderID)
                    .error {
                        playId = ""
                        notifyDataSetChanged()
                    }
                    .ok {
                        player.play(it.string) {
                            playId = ""
                            notifyDataSetChanged()
                        }
                    }
                // The row is marked as playing at once, before the request answers, so it shows
                // the animated icon while the clip loads; an error or the end of playback clears
                // the mark again.
                playId = bean.orderID
                notifyDataSetChanged()
            }
        }
    }

}
