/*
 * Runs face verification for the signed-in user. Once user info loads, the confirm button is
 * enabled. A tap installs ZIMFacade and sends its meta info to the server for a CertifyId. The
 * face check then runs with that id. On a success code, the server result is fetched and the user
 * is marked verified.
 */
package com.ld.technology.station.ui.item6_mine.verify

import android.os.Bundle
import android.widget.TextView
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.ld.library.util.FACE_UI_CONFIG
import com.ld.library.util.hideName
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.Json
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.AppDataManager

@Router("faceVerify")
class FaceVerifyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_verify)
        initEvent()
        loadData()
    }

    override fun initEvent() {
        findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            loadCertifyId()
        }
    }

    override fun loadData() {
        // The confirm button is enabled only inside this callback, after the masked name is shown,
        // so a tap can only reach loadCertifyId once user info has loaded.
        AppDataManager.loadUserInfo(getBase(), true) {
            findViewById<TextView>(R.id.textName).text = "确认${SpCache.name.hideName}本人操作"
            findViewById<KtButton>(R.id.buttonOk).isEnabled = true
        }
    }

    private fun loadCertifyId() {
        // Installs the SDK before reading its meta infos, which form the request body for the
        // CertifyId.
        ZIMFacade.install(getActivity())
        apiMain.certifyIdFromServer()
            .param(Json(ZIMFacade.getMetaInfos(getActivity())))
            .okSuccess(getBase()) {
                faceVerify(it.gotString("CertifyId"))
            }
    }


    private fun faceVerify(certifyId: String) {
        val zimFacade = ZIMFacadeBuilder.create(this)
        zimFacade.setCustomUIConfig(0, FACE_UI_CONFIG)
        val desParamsMap = HashMap<String, String>()
        // Asks the SDK to use video for this check.
        desParamsMap["ext_params_key_use_video"] = "true"
        zimFacade.verify(certifyId, true, desParamsMap
        ) { response ->
            val code = response.code
            // Only code 1000 counts as passing; any other code shows a failure toast and skips the
            // server check.
            if (code == 1000)
                loadVerifyResult(certifyId)
            else
                toast("验证失败")
            true
        }
    }


    private fun loadVerifyResult(certifyId: String) {
        apiMain.describeFaceVerify(certifyId)
            .okSuccess(getBase()) {
                // The server confirmation, not the SDK code alone, sets the cached verified flag,
                // refreshes user info and opens the success dialog.
                SpCache.isVerify = true
                AppDataManager.loadUserInfo()
                VerifyOkDialog(this).show()
            }
    }
}
