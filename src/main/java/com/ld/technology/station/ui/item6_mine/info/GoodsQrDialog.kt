/*
 * Shows a dialog holding a QR code for a goods order whose id is passed to the constructor. onView
 * sets the animation and cancel behaviour, builds a share URL from SHARE_URL, TransType.type and
 * the id, and renders it with CodeUtils. The cancel button closes the dialog.
 */
package com.ld.technology.station.ui.item6_mine.info

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import com.king.zxing.util.CodeUtils
import com.ld.library.util.SHARE_URL
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseDialog

class GoodsQrDialog(activity: Activity, private val id: String) :
    BaseDialog(activity, R.layout.dialog_goods_qr) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()

        val url = SHARE_URL + "?scan=orderdetail" + TransType.type + "&id=" + this@GoodsQrDialog.id
        findViewById<ImageView>(R.id.imageQr).setImageBitmap(
            CodeUtils.createQRCode(
                url,
                600
            )
        )


        findViewById<KtImageView>(R.id.buttonCancel).setOnClickListener {
            cancel()
        }

    }
}
