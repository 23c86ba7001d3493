/*
 * Modal dialog that renders a QR code for one car id and closes when its cancel button is tapped.
 */
package com.ld.item_car.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView

import com.king.zxing.util.CodeUtils
import com.ld.item_car.R
import com.ld.library.util.SHARE_URL
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseDialog

class ShareCarQrDialog(activity: Activity, private val carId: String) :
    BaseDialog(activity, R.layout.dialog_car_qr) {

    override fun ViewGroup.onView() {
        val root = this
        setAnimation()
        setCancelAfterDismiss()

        // The code encodes SHARE_URL with scan=car and the car id as query parameters, so id 42
        // gives SHARE_URL?scan=car&id=42.
        val qrText = "${SHARE_URL}?scan=car&id=$carId"

        root.findViewById<ImageView>(R.id.imageQr)
            .setImageBitmap(CodeUtils.createQRCode(qrText, 600))

        root.findViewById<KtImageView>(R.id.buttonCancel)
            .setOnClickListener {
                cancel()
            }
    }
}
