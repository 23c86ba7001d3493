/*
 * Shows the given photo enlarged, then opens the shared certificate capture dialog with an
 * optional hint and a sample image. The captured path is uploaded as a certificate of typeID and
 * sourceType, and the response body string completes the handler. The prefix of sampleUrl decides
 * how the sample is shown: an absolute URL or file URI, a server-relative path, a colour string,
 * or a mipmap resource name.
 */
package com.ld.technology.station.dynamic

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseView
import com.tencent.qcloud.tuicore.api.apiUpload

/**
 * 先预览照片，再弹出证件拍照框，拍照后上传
 */
class TakeCardPhotoRunnable(
    val api: JsApi,
    val url: String,
    val text: String?,
    val typeID: Int,
    val sourceType: String,
    val handler: CompletionHandler<String>,
    val sampleUrl:String
) : Runnable {
    override fun run() {
        // The capture dialog is set up only inside the callback given to scalePhoto, after the
        // preview step.
        api.activity.scalePhoto(url) {
            // Blank text becomes null, so an empty hint and a missing hint are treated alike.
            val dialog = api.cardPhotoDialog.text(if (text.isNullOrEmpty()) null else text)
                .setOnPathCallback {
                    // okSuccess receives the activity cast to BaseView, so the activity must
                    // implement BaseView or the cast throws.
                    apiUpload.certificate(typeID, it, sourceType)
                        .okSuccess(api.activity as BaseView) {
                            handler.complete(it.string)
                        }
                }
            dialog.show()
            // The sample view is hidden when sampleUrl is empty and shown otherwise.
            api.cardPhotoDialog.imageView.visibility =
                if (sampleUrl.isNotEmpty()) View.VISIBLE else View.GONE
            api.cardPhotoDialog.imageView.run {
                val view: ImageView = this
                when {
                    //网络地址或文件路径
                    sampleUrl.startsWith("http") || sampleUrl.startsWith("file:") -> {
                        // On a KtImageView the string also goes to setPathString for file: URIs
                        // and to setUrlString otherwise. Glide then loads it in either case, with
                        // the default placeholder and error images.
                        if (view is KtImageView) {
                            if (sampleUrl.startsWith("file:")) {
                                view.setPathString(sampleUrl)
                            } else {
                                view.setUrlString(sampleUrl)
                            }
                        }
                        Glide.with(view)
                            .setDefaultRequestOptions(GLIDE_OPTION)
                            .load(sampleUrl)
                            .dontAnimate()
                            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                            .into(view)
                    }
                    //网络相对路径
                    sampleUrl.startsWith("/") -> {
                        // A relative path gets KtUi.baseUrl put in front of it, so "/img/a.png"
                        // becomes baseUrl followed by "/img/a.png". The file: check then depends
                        // on what baseUrl starts with.
                        val url = KtUi.baseUrl + sampleUrl
                        if (view is KtImageView) {
                            if (url.startsWith("file:")) {
                                view.setPathString(url)
                            } else {
                                view.setUrlString(url)
                            }
                        }
                        Glide.with(view)
                            .setDefaultRequestOptions(GLIDE_OPTION)
                            .load(url)
                            .dontAnimate()
                            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                            .into(view)
                    }
                    //颜色
                    sampleUrl.startsWith("#") -> {
                        val color = try {
                            Color.parseColor(sampleUrl)
                        } catch (e: Exception) {
                            // A colour string that cannot be parsed yields 0, which ColorDrawable
                            // draws as fully transparent.
                            0
                        }
                        view.setImageDrawable(ColorDrawable(color))
                    }
                    //mipmap资源名
                    else -> {
                        try {
                            // getIdentifier returns 0 for an unknown name, and any exception here
                            // is swallowed so a bad name does not break the dialog.
                            view.setImageResource(view.context.resources.getIdentifier(sampleUrl, "mipmap", view.context.packageName))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }
}
