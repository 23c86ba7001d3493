/*
 * Shows the cached profile and lets the user change the avatar or open the personal QR page.
 * onCreate fills the views from SpCache, attaches the handlers, then calls
 * AppDataManager.loadUserInfo. loadData only re-runs initData, so the views change only when
 * loadData is called after the cache has been updated. Changing the avatar runs a chain of
 * callbacks: preview, take a photo, crop, upload, then write the result to SpCache.head.
 */
package com.ld.technology.station.ui.item6_mine.info

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.ld.technology.station.R
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.AppDataManager

@Router("userInfo")
class UserInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        initData()
        initEvent()

        // This is called after initData, so the screen first shows whatever SpCache already holds.
        AppDataManager.loadUserInfo()
    }

    override fun initData() {
        findViewById<KtImageView>(R.id.imageHead).headUrl = SpCache.head
        findViewById<TextView>(R.id.textName).text = SpCache.name
        findViewById<TextView>(R.id.textSex).text = SpCache.sex
        findViewById<TextView>(R.id.textPhone).text = SpCache.phone
        findViewById<TextView>(R.id.textCompany).text = SpCache.company
    }

    /**
     * Re-reads the cache into the views.
     */
    override fun loadData() {
        initData()
    }

    override fun initEvent() {
        findViewById<LinearLayout>(R.id.viewHead).setOnClickListener {
            // The preview starts from the image's current displayString, and the lambda runs when
            // the user chooses to replace the picture.
            scalePhoto(findViewById<KtImageView>(R.id.imageHead).displayString) {
                // take a photo, crop it, then upload it as the new head image
                TakePhotoDialog(root).setOnPathCallback {
                    LoeCamera.cropImage(root, it, true) {
                        apiMain.uploadHead(it).okSuccess(base) {
                            // The cache is written before the view is updated, so QrInfoActivity
                            // and later initData calls see the new head too.
                            SpCache.head = it.string
                            findViewById<KtImageView>(R.id.imageHead).headUrl = SpCache.head
                        }
                    }
                }.show()
            }
        }
        findViewById<LinearLayout>(R.id.viewQr).setDelayClickListener {
            openIntent(QrInfoActivity::class).start()
        }
    }

}
