package com.ld.item_oil.ui.oilcard

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentSerializableSafeExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard

@Router("oilCardTransfer")
class OilCardTransferActivity : BaseActivity() {

    /**
     * The opener must put an OilCardBean under the "bean" extra. Every later step reads it.
     */
    private val bean by intentSerializableSafeExtra<OilCardBean>("bean")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card_transfer)
        initView()
        initEvent()
    }

    override fun initView() {
        // Card types other than 1, 2 and 3 keep the logo set in the layout.
        when (bean.oilCardType) {
            1 -> findViewById<KtImageView>(R.id.imageLogo).setImageResource(R.mipmap.icon_oilcard_type_1)
            2 -> findViewById<KtImageView>(R.id.imageLogo).setImageResource(R.mipmap.icon_oilcard_type_2)
            3 -> findViewById<KtImageView>(R.id.imageLogo).setImageResource(R.mipmap.icon_oilcard_type_3)
        }
        findViewById<TextView>(R.id.textName).apply {
            text = "划拨给${bean.oilCardTypeStr}"
        }
        findViewById<TextView>(R.id.textCode).apply {
            text = bean.cardNo
        }
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    private fun ok() {
        // Only emptiness is checked here. The trimmed text goes to transfer as a string.
        val money = findViewById<KtEditText>(R.id.editMoney).text.trim().toString()
        if (money.isEmpty()) {
            // The field's hint doubles as the prompt when nothing is entered.
            toast(findViewById<KtEditText>(R.id.editMoney).hint)
            return
        }
        apiOilCard
            .transfer(
                bean.id,
                bean.oilCardType,
                money,
                findViewById<KtEditText>(R.id.editRemark).text.trim().toString()
            )
            .okSuccess(base) {
                toast(it.msg)
                finish(1000)
            }
    }
}
