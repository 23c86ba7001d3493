/*
 * Binds each system-message row in a list: it loads the icon from one of four kinds of source,
 * fills in time, title and content, and shows the unread dot and the details link only when the
 * message has a url. Tapping a row that cannot be viewed in this edition opens a confirm dialog
 * that launches another app, falling back to LoeCamera.open with the url. Otherwise the tap opens
 * the url and reports an unread message as read, updating the row and calling onRead only after
 * the server call succeeds.
 */
package com.ld.item_im.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.item_im.bean.SystemMessageBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.Platform
import com.ld.library.util.okSuccess
import com.lorsator.camera.LoeCamera
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiIm

/**
 * base supplies the root view that the dialogs attach to. onRead is invoked after a message has
 * been marked read on the server.
 */
class SystemMessageAdapter(val base: BaseView, val onRead: () -> Unit) :
    QuickAdapter<SystemMessageBean>(R.layout.item_system_message) {
    override fun View.convert(helper: BaseViewHolder, bean: SystemMessageBean) {
        val imageIcon = findViewById<ImageView>(R.id.imageIcon)
        // Cancels any Glide load still pending on this recycled view, so an image from the row it
        // showed before cannot land here after rebinding.
        Glide.with(imageIcon).clear(imageIcon)
        // Full http or file: URIs are loaded as given. A KtImageView also records the string, as a
        // path for file: and as a url otherwise.
        if (bean.icon.startsWith("http") || bean.icon.startsWith("file:")) {
            if (imageIcon is KtImageView) {
                if (bean.icon.startsWith("file:")) {
                    imageIcon.setPathString(bean.icon)
                } else {
                    imageIcon.setUrlString(bean.icon)
                }
            }
            Glide.with(imageIcon).setDefaultRequestOptions(GLIDE_OPTION).load(bean.icon)
                .dontAnimate().placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(imageIcon)

        } else if (bean.icon.startsWith("/")) {
            // A path starting with "/" is joined to KtUi.baseUrl, so "/a.png" becomes baseUrl
            // followed by "/a.png". It is treated as a file path only if baseUrl itself begins
            // with file:.
            val url = KtUi.baseUrl + bean.icon
            if (imageIcon is KtImageView) {
                if (url.startsWith("file:")) {
                    imageIcon.setPathString(url)
                } else {
                    imageIcon.setUrlString(url)
                }
            }
            Glide.with(imageIcon).setDefaultRequestOptions(GLIDE_OPTION).load(url)
                .dontAnimate().placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(imageIcon)
        } else if (bean.icon.startsWith("#")) {
            // Expects a colour string such as "#FF0000". An unparseable value becomes 0, which
            // draws a fully transparent colour.
            val color = try {
                Color.parseColor(bean.icon)
            } catch (e: Exception) {
                0
            }
            imageIcon.setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other value is looked up as a mipmap resource name in this app's package.
                // Exceptions thrown while setting it are ignored.
                imageIcon.setImageResource(
                    imageIcon.context.resources.getIdentifier(
                        bean.icon,
                        "mipmap",
                        imageIcon.context.packageName
                    )
                )
            } catch (e: Exception) {
            }
        }
        //时间
        findViewById<TextView>(R.id.textTime).text = bean.time
        //状态圆点
        findViewById<View>(R.id.viewPoint).visibility =
            if (bean.checkedStatus == 0 && bean.url.isNotEmpty()) View.VISIBLE else View.GONE
        //标题
        findViewById<TextView>(R.id.textTitle).text = bean.title
        //内容
        findViewById<TextView>(R.id.textMessage).text = bean.contents
        //查看详情
        findViewById<FrameLayout>(R.id.viewJump).visibility =
            if (bean.url.isNotEmpty()) View.VISIBLE else View.GONE
        // checkStatus chooses between the details label and a notice naming the edition where the
        // message can be read. Platform.isDriver chooses which edition that is.
        if (Platform.isDriver) {
            findViewById<TextView>(R.id.textLook).text = if (bean.checkStatus) {
                "查看详情"
            } else {
                "当前消息只能在样例商家版查看"
            }
        } else {
            findViewById<TextView>(R.id.textLook).text = if (bean.checkStatus) {
                "查看详情"
            } else {
                "当前消息只能在样例站点版查看"
            }
        }
        findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
            // Tapping a row with an empty url does nothing.
            if (bean.url.isNotEmpty()) {
                if (!bean.checkStatus) {
                    if (Platform.isDriver) {
                        DoubleDialog(base.root, "当前消息只能在样例商家版查看，是否确认前往？")
                            .show {
                                try {
                                    context.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("app://ld.chain")
                                        )
                                    )
                                } catch (e: Exception) {
                                    LoeCamera.open(context, bean.url)
                                }
                            }
                    } else {
                        DoubleDialog(base.root, "当前消息只能在样例站点版查看，是否确认前往？")
                            .show {
                                try {
                                    context.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("app://ld.station")
                                        )
                                    )
                                } catch (e: Exception) {
                                    LoeCamera.open(context, bean.url)
                                }
                            }
                    }
                } else {
                    // The url opens at once. The read report is sent only for unread messages
                    // (checkedStatus 0).
                    openIntent(bean.url).start()
                    if (bean.checkedStatus == 0) {
                        apiIm.readSystemMessage(bean.id).okSuccess {
                            // The row is flipped locally so the dot disappears.
                            // notifyDataSetChanged then rebinds every row before onRead runs.
                            bean.checkedStatus = 1
                            notifyDataSetChanged()
                            onRead.invoke()
                        }
                    }
                }
            }
        }
    }
}
