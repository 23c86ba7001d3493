/*
 * Shows a dashed upload box with a camera icon and a prompt, and lays an image view over it that
 * can show a remote address, a local file, a colour or a mipmap. setUrl chooses how to render from
 * the string's prefix. A click opens scalePhoto with the local path if one is set, otherwise the
 * url. Outside info mode, the callback given to scalePhoto takes a photo with the system camera
 * and uploads it with postFile. The returned address goes into url, while the local file goes into
 * path and is what gets displayed. Every constructor calls onCreate to build the views, and the
 * two that take attributes read them first, so the prompt is built with the configured name.
 */
package com.ld.technology.station.ui.pub

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.library.dialog.scalePhoto
import com.ld.library.view.post.postFile
import com.ld.technology.station.R
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.PhotoConfig
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.BaseView

class PostTransImageView : KtFrameLayout {


    // <editor-fold defaultstate="collapsed" desc="生命周期">
    val activity by lazy { context as BaseActivity }

    constructor(context: Context) : super(context) {
        onCreate()
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The attributes must be read before onCreate, because the prompt text takes in name only
        // once, when the views are built.
        val array = context.obtainStyledAttributes(attrs, R.styleable.PostTransImageView)
        init(context, array)
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PostTransImageView, defStyleAttr, 0)
        init(context, array)
        onCreate()
    }

    /**
     * Reads the styleable by index: index 0 is the info flag and index 1 is the name. A missing
     * name gives null, which becomes "".
     */
    private fun init(context: Context, typedArray: TypedArray) {
        typedArray.run {
            isInfo = getBoolean(0, false)
            name = getString(1) ?: ""
        }
    }

    var isInfo = false
    /**
     * Both views are found by the tags given in onCreate, so they can only be used after onCreate
     * has run, which every constructor does.
     */
    private val textView by lazy { findView<KtTextView>("textView") }
    internal val imageView by lazy { findView("image") as KtImageView }


    private var name = ""

    fun setName(s: String) {
        name = s
        // The prompt has to be rewritten here because onCreate copied the name into the text only
        // once, at build time.
        textView.text = "点击拍摄上传${name}照片"
    }

    internal var path = ""
    private var url = ""

    fun getUrl(): String = url

    /**
     * The prefix picks the source. "http…" and "file:" load directly, "/…" is resolved against
     * KtUi.baseUrl, "#…" is read as a colour, and anything else is looked up as a mipmap name.
     */
    fun setUrl(s: String) {
        url = s
        if (s.startsWith("http") || s.startsWith("file:")) {
            if (imageView is KtImageView) {
                if (s.startsWith("file:")) {
                    imageView.setPathString(s)
                } else {
                    imageView.setUrlString(s)
                }
            }
            // Glide shows the library's loading placeholder while the image loads and its error
            // image if the load fails.
            Glide.with(imageView)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(s)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(imageView)
        } else if (s.startsWith("/")) {
            // For example, "/img/a.jpg" becomes KtUi.baseUrl followed by "/img/a.jpg", which is
            // then loaded like any full address.
            val uuu = KtUi.baseUrl + s
            if (imageView is KtImageView) {
                if (uuu.startsWith("file:")) {
                    imageView.setPathString(uuu)
                } else {
                    imageView.setUrlString(uuu)
                }
            }
            Glide.with(imageView)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(uuu)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(imageView)
        } else if (s.startsWith("#")) {
            // A malformed value such as "#12" makes Color.parseColor throw, so the colour falls
            // back to 0, which is fully transparent ARGB.
            val colorValue = try {
                Color.parseColor(s)
            } catch (e: Exception) {
                0
            }
            imageView.setImageDrawable(ColorDrawable(colorValue))
        } else {
            try {
                // getIdentifier searches the app's own package for a mipmap with this name. Any
                // exception is swallowed.
                val res = imageView.context.resources.getIdentifier(s, "mipmap", imageView.context.packageName)
                imageView.setImageResource(res)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * After a capture this returns the local file, so the preview shows the photo just taken
     * rather than the uploaded copy.
     */
    private fun getDisplayString(): String {
        return if (path.isEmpty()) {
            url
        } else {
            path
        }
    }

    private fun onCreate() {
        ui_FrameLayout {
            // Only the height is fixed; the width keeps the layout's default.
            height = 135
            bgRes = R.drawable.shape_input_dash_bg
            isAlphaClick = true
            ui_LinearLayout {
                // -1 matches Android's MATCH_PARENT, so the row fills the box and centres the icon
                // and prompt.
                width = -1
                height = -1
                gravity = Gravity.CENTER
                //相机图标
                ui_Image {
                    height = 41
                    width = 41
                    padding = 11
                    srcRes = R.mipmap.icon_camera_black
                    colorFilter = KtColor.white
                    bgRes = R.drawable.button_main_circle
                }

                //后面文本
                ui_Text("textView") {
                    // The name is read here at build time; setName changes the text later.
                    text = "点击拍摄上传${this@PostTransImageView.name}照片"
                    textSize = 15
                    textColor = KtColor.textLight
                    marginTop = 10
                }
            }
            // Added after the row, so the FrameLayout draws it above the icon and prompt. It fills
            // the box, inset by a margin of 1.
            ui_Image("image") {
                width = -1
                height = -1
                margin = 1
                scaleType = ImageView.ScaleType.CENTER_CROP
                corner = 3
            }
            onClick {
                // Info mode only previews the image; it offers no capture or upload.
                if (isInfo) {
                    context.scalePhoto(getDisplayString())
                } else {
                    // The lambda passed to scalePhoto is the only route to the camera and upload.
                    context.scalePhoto(getDisplayString()) {
                        // PhotoConfig() is passed with no arguments. The callback receives the
                        // captured file's path as path0.
                        LoeCamera.takePhotoSysCamera(activity, PhotoConfig(), object : LoeCamera.OnPathCallback {
                            override fun onPath(path0: String) {
                                // The raw path is logged before the upload starts.
                                LoeLogger.d(path0)
                                (activity as BaseView).postFile(1, path0) { url0 ->
                                    // 只记录上传后的地址，显示本地拍摄的图片
                                    this@PostTransImageView.url = url0
                                    this@PostTransImageView.path = "file://$path0"
                                    val filePath = this@PostTransImageView.path
                                    if (filePath.startsWith("http") || filePath.startsWith("file:")) {
                                        if (imageView is KtImageView) {
                                            if (filePath.startsWith("file:")) {
                                                imageView.setPathString(filePath)
                                            } else {
                                                imageView.setUrlString(filePath)
                                            }
                                        }
                                        Glide.with(imageView)
                                            .setDefaultRequestOptions(GLIDE_OPTION)
                                            .load(filePath)
                                            .dontAnimate()
                                            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                            .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(imageView)
                                    } else if (filePath.startsWith("/")) {
                                        val uuu = KtUi.baseUrl + filePath
                                        if (imageView is KtImageView) {
                                            if (uuu.startsWith("file:")) {
                                                imageView.setPathString(uuu)
                                            } else {
                                                imageView.setUrlString(uuu)
                                            }
                                        }
                                        Glide.with(imageView)
                                            .setDefaultRequestOptions(GLIDE_OPTION)
                                            .load(uuu)
                                            .dontAnimate()
                                            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                            .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(imageView)
                                    } else if (filePath.startsWith("#")) {
                                        val colorValue = try {
                                            Color.parseColor(filePath)
                                        } catch (e: Exception) {
                                            0
                                        }
                                        imageView.setImageDrawable(ColorDrawable(colorValue))
                                    } else {
                                        try {
                                            val res = imageView.context.resources.getIdentifier(filePath, "mipmap", imageView.context.packageName)
                                            imageView.setImageResource(res)
                                        } catch (e: Exception) {
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }.initUI(context, this@PostTransImageView)
    }
    // </editor-fold>

    fun isEmpty() = url.isEmpty()

}
