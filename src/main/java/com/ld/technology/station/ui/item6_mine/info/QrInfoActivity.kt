/*
 * Shows the signed-in user's avatar, name and personal QR code, all read from SpCache once in
 * onCreate with no network call.
 */
package com.ld.technology.station.ui.item6_mine.info

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.king.zxing.util.CodeUtils
import com.ld.library.util.SHARE_URL
import com.ld.library.util.headUrl
import com.ld.technology.station.R
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseActivity
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.dao.SpCache

@Router("qrInfo")
class QrInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_info)

        initData()
    }

    override fun initData() {
        findViewById<KtImageView>(R.id.imageHead).headUrl = SpCache.head
        // An empty SpCache.name falls back to imUserName, so the title always has a name in front
        // of the suffix.
        findViewById<TextView>(R.id.textName).text = "${
            SpCache.name.ifEmpty {
                SpCache.imUserName
            }
        }的二维码"

        // The code encodes imUserName, not the display name, so renaming the user does not change
        // the QR content.
        val url = SHARE_URL + "?scan=username&id=" + SpCache.imUserName
        findViewById<ImageView>(R.id.imageQr).setImageBitmap(
            CodeUtils.createQRCode(
                url,
                600
            )
        )
    }

}
