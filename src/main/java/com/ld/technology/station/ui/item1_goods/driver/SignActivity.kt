/*
 * Collects a handwritten signature for the order whose id comes in the "id" intent extra, then
 * uploads it through one of two order endpoints chosen by TransType.type. On start it wires the
 * buttons, asks for the order's sign info and shows a fixed agreement page in the web view.
 * Pressing confirm checks that the signature view holds a signature and saves it as an image file.
 * It then passes the file path to ok, which uploads it and, on success, opens
 * TransOrderInfoActivity for the same id.
 */
package com.ld.technology.station.ui.item1_goods.driver

import android.os.Bundle
import android.widget.Button
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.ld.library.view.SignatureView
import com.ld.technology.station.R
import com.ld.technology.station.dynamic.X5WebView
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.camera.CameraImgUtil
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

@Router("sign")
class SignActivity : BaseActivity() {
    private val id by intentStringExtra("id")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        initEvent()
        loadData()
        findViewById<X5WebView>(R.id.webView).loadUrl("http://policy.example/agreement/privacy/policy.html")
    }

    override fun loadData() {
        // Only type values 1 and 3 send a request; any other value makes no call.
        when (TransType.type) {
            1 -> apiOrder.transOrderSignInfo(id).okSuccess(base) { }
            3 -> apiOrder.transOrder3SignInfo(id).okSuccess(base) { }
        }
    }

    override fun initEvent() {
        //签字板
        findViewById<Button>(R.id.buttonClear)
            .setOnClickListener {
                //清空画布
                findViewById<SignatureView>(R.id.signatureView).clear()
            }
        findViewById<Button>(R.id.buttonOk)
            .setOnClickListener {
                findViewById<SignatureView>(R.id.signatureView).apply {
                    // Returning from the listener lambda here means nothing is saved or uploaded
                    // until the user has signed.
                    if (!isSign()) {
                        toast("请在虚框内签字")
                        return@setOnClickListener
                    }
                    // Every confirm reuses the same temp.png path under the photo directory, so
                    // each upload reads that one file.
                    val path = CameraImgUtil.getPhotoPath(this@SignActivity.root) + "temp.png"
                    save(path)
                    ok(path)
                }
            }
    }


    private fun ok(path: String) {
        // This is the same 1/3 split as in loadData; for any other type the saved image is not
        // uploaded and the screen stays open.
        when (TransType.type) {
            1 -> {
                apiOrder.transOrderSign(id, path)
                    .okSuccess(base) { res ->
                        toast(res.msg)
                        openIntent(TransOrderInfoActivity::class)
                            .putExtra("id", id)
                            .startFinish(1000L)
                    }

            }

            3 -> {
                apiOrder.transOrder3Sign(id, path)
                    .okSuccess(base) { res ->
                        toast(res.msg)
                        openIntent(TransOrderInfoActivity::class)
                            .putExtra("id", id)
                            .startFinish(1000L)
                    }
            }
        }
    }
}
