/*
 * Extension functions and properties that turn one string into an image or background for Android
 * views by its prefix. Strings starting with "http" or "file:" load through Glide, strings
 * starting with "/" are prefixed with KtUi.baseUrl and loaded the same way, strings starting with
 * "#" are parsed as colors, and other strings are looked up as mipmap resources by name. Every
 * Glide request here uses GLIDE_OPTION. Color parse failures fall back to 0, which is fully
 * transparent. The setter-style properties return an empty string from their getters, except
 * srcUrl on a KtImageView.
 */
package com.lorsator.ktui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Keywords that the bg setter matches exactly, and only after no URL or color prefix matched.
 */
const val BG_RIPPLE = "ripple"
const val BG_RIPPLE_CIRCLE = "rippleCircle"
const val BG_RIPPLE_WHITE = "rippleWhite"


/**
 * Caches both source and transformed data on disk; Glide's timeout is in milliseconds, so requests
 * give up after 10 seconds.
 */
public val GLIDE_OPTION = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).timeout(10000)

/**
 * 根据名称查找颜色
 */
val String.ktColor: Int
    get() {
        // Stays 0 when parsing throws, so "xyz" and "#00000000" give the same result.
        var c = 0;
        try {
            c = Color.parseColor(this)
        } catch (e: Exception) {
        }
        return c;
    }


/**
 * 预加载网络图片
 */
fun String.preLoad(context: Context) {
    // Preloading has no view target; it only warms Glide's caches so a later load of the same URL
    // can be served from them.
    Glide.with(context).setDefaultRequestOptions(GLIDE_OPTION).load(this).preload()
}

/**
 * 裁切位图
 * @param xRate 裁切四个点位，在位图中占总宽度的比例
 * @param yRate 裁切四个点位，在位图中占总高度的比例
 * @param wRate 裁切四个点位，占总宽度的比例
 * @param hRate 裁切四个点位，占总高度的比例
 */
fun Bitmap.crop(xRate: Double, yRate: Double, wRate: Double, hRate: Double): Bitmap {
    // Adding 0.5 before truncating rounds to nearest: width 200, xRate 0.25 and wRate 0.5 give x
    // 50 and w 100. createBitmap throws if x plus w exceeds the width or a size rounds to 0.
    return Bitmap.createBitmap(this, (xRate * this.width + 0.5).toInt(), (yRate * this.height + 0.5).toInt(), (wRate * this.width + 0.5).toInt(), (hRate * this.height + 0.5).toInt())
}

/**
 * 预加载网络图片
 */
fun String.preLoadBitmap(context: Context, ok: (Bitmap) -> Unit) {
    Glide.with(context).setDefaultRequestOptions(GLIDE_OPTION).asBitmap().load(this).listener(object : RequestListener<Bitmap?> {
        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            if (resource != null) {
                ok(resource)
                // Returning true marks the resource as handled, so Glide does not pass it on to
                // the preload target.
                return true
            }
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
            // On failure ok is never called and Glide's normal failure handling continues.
            return false
        }

    }).preload()
}

/**
 * 预加载网络图片,带回调
 * @param context 上下文
 * @param ok 回调
 */
fun String.preLoadCallback(context: Context, ok: (Drawable) -> Unit) {
    // Swallows exceptions raised while building the request, such as Glide.with on a destroyed
    // activity.
    try {
        Glide.with(context).setDefaultRequestOptions(GLIDE_OPTION).load(this).listener(object : RequestListener<Drawable?> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    ok(resource)
                }
                // Returns true even for a null resource, unlike preLoadBitmap.
                return true;
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).preload()
    } catch (e: Exception) {

    }
}

/**
 * 下载并取回调Drawable
 * @param url 图片地址
 * @param ok 回调
 *
 * 地址若是以http或file:开头则认为是网络或本地图片，以/开头认为是相对URL
 * 以#开头则认为是颜色，格式为#RRGGBB或者#AARRGGBB
 * 否则则当作R.mipmap中的图片处理
 */
fun Context.getUrlDrawable(url: String, ok: (Drawable) -> Unit) {
    try {
        if (url.startsWith("http") || url.startsWith("file:")) {
            url.preLoadCallback(this, ok)
        } else if (url.startsWith("/")) {
            (KtUi.baseUrl + url).preLoadCallback(this, ok)
        } else if (url.startsWith("#")) {
            var d: Drawable;
            var c = 0;
            try {
                c = Color.parseColor(url)
            } catch (e: Exception) {
            }
            d = ColorDrawable(c);
            ok(d)
        } else {
            // An unknown name gives id 0, and getDrawable then throws, which the outer catch logs
            // without calling ok.
            val d = resources.getDrawable(resources.getIdentifier(url, "mipmap", packageName), theme);
            ok(d)
        }
    } catch (e: Exception) {
        // Only synchronous errors arrive here; asynchronous load failures end inside
        // preLoadCallback.
        Log.e("KtUiRuntime", "" + e)
    }
}

/**
 * 添加默认波纹
 */
fun View.setBgRipple() {
    val typedValue = TypedValue()
    // With resolveRefs true the attribute resolves to the drawable's resource id, a ripple bounded
    // by the view.
    this.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    this.setBackgroundResource(typedValue.resourceId)
}


/**
 * 添加无边界圆形波纹
 */
fun View.setBgCircleRipple() {
    val typedValue = TypedValue()
    // The borderless ripple may draw beyond the view's bounds.
    this.context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
    this.setBackgroundResource(typedValue.resourceId)
}

/**
 * 设置背景图像
 */
var View.bgUrl: String
    get() = ""
    set(value) {
        // The background changes only when the load succeeds; until then, or on failure, the old
        // background stays.
        value.preLoadCallback(this.context) { this.background = it }
    }

/**
 * 设置背景图像名称
 */
var View.bgName: String
    get() = ""
    set(value) {
        try {
            // An unknown name gives id 0, and setBackgroundResource(0) removes the background
            // instead of throwing.
            this.setBackgroundResource(context.resources.getIdentifier(value, "mipmap", context.packageName))
        } catch (e: Exception) {

        }

    }

/**
 * 设置背景颜色
 */
var View.bgColor: String
    get() = ""
    set(value) {
        var c = 0
        try {
            c = Color.parseColor(value)
        } catch (e: java.lang.Exception) {
        }
        // An unparsable value sets a transparent background.
        this.setBackgroundColor(c)

    }

/**
 * 设置背景，根据内容决定是图像还是颜色
 */
var View.bg: String
    get() = ""
    set(value) {
        // Uses the same prefix order as getUrlDrawable; the ripple keywords are tested only in the
        // last branch.
        if (value.startsWith("http") || value.startsWith("file:")) {
            value.preLoadCallback(this.context) { this.background = it }
        } else if (value.startsWith("/")) {
            (KtUi.baseUrl + value).preLoadCallback(this.context) { this.background = it }
        } else if (value.startsWith("#")) {

            var c = 0
            try {
                c = Color.parseColor(value)
            } catch (e: java.lang.Exception) {
            }
            this.setBackgroundColor(c)
        } else {
            if (value == BG_RIPPLE) {  //默认波纹背景
                this.setBgRipple()
            } else if (value == BG_RIPPLE_CIRCLE) {  //边框圆圈波纹
                this.setBgCircleRipple()
            } else if (value == BG_RIPPLE_WHITE) {
                this.setBackgroundResource(R.drawable.kt_ripple_item_bg)
            } else {
                try {
                    this.setBackgroundResource(context.resources.getIdentifier(value, "mipmap", context.packageName))
                } catch (e: java.lang.Exception) {

                }
            }
        }
    }

/**
 * 加载网络图片资源
 */
fun ImageView.setSrcUrl(url: String, def: Int? = null) {
    // Records the string on a KtImageView, with "file:" strings going to setPathString and others
    // to setUrlString, so srcUrl can read it back.
    if (this is KtImageView) {
        if (url.startsWith("file:")) {
            this.setPathString(url)
        } else {
            this.setUrlString(url)
        }
    }
    // def replaces both the placeholder and the error image; null uses the library defaults.
    // into(this) cancels any earlier request for this view.
    Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION).load(url).placeholder(def ?: R.mipmap.kt_default_load).error(def ?: R.mipmap.kt_default_error).into(this)
}


/**
 * 网页路径
 */
var ImageView.srcUrl: String
    get() = if (this is KtImageView) this.urlString else ""
    set(value) {
        if (this is KtImageView) {
            if (value.startsWith("file:")) {
                this.setPathString(value)
            } else {
                this.setUrlString(value)
            }
        }
        // Unlike setSrcUrl, dontAnimate turns off the crossfade, and the default placeholder and
        // error images are fixed.
        Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION).load(value).dontAnimate().placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(this)
    }

/**
 * 图片名称路径
 */
var ImageView.srcName: String
    get() = ""
    set(value) {
        try {
            this.setImageResource(context.resources.getIdentifier(value, "mipmap", context.packageName))
        } catch (e: java.lang.Exception) {

        }
    }

/**
 * 颜色
 */
var ImageView.srcColor: String
    get() = ""
    set(value) {
        var c = 0;
        try {
            c = Color.parseColor(value)
        } catch (e: Exception) {
        }
        // An unparsable value shows a transparent drawable.
        this.setImageDrawable(ColorDrawable(c))
    }

/**
 * 图片地址，根据内容决定是图像还是颜色
 */
var ImageView.src: String
    get() = ""
    set(value) {
        if (value.startsWith("http") || value.startsWith("file:")) {
            if (this is KtImageView) {
                if (value.startsWith("file:")) {
                    this.setPathString(value)
                } else {
                    this.setUrlString(value)
                }
            }
            Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION).load(value).dontAnimate().placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(this)
        } else if (value.startsWith("/")) {
            val url = KtUi.baseUrl + value
            if (this is KtImageView) {
                // Only a baseUrl that itself starts with "file:" makes this a path.
                if (url.startsWith("file:")) {
                    this.setPathString(url)
                } else {
                    this.setUrlString(url)
                }
            }
            Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate().placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(this)
        } else if (value.startsWith("#")) {
            var c: Drawable;
            var c2 = 0;
            try {
                c2 = Color.parseColor(value)
            } catch (e: Exception) {
            }
            c = ColorDrawable(c2);
            this.setImageDrawable(c)
        } else {
            try {
                // The mipmap fallback; an unknown name resolves to id 0.
                this.setImageResource(context.resources.getIdentifier(value, "mipmap", context.packageName))
            } catch (e: java.lang.Exception) {

            }
        }
    }

/**
 * 加载网络图片资源
 */
fun ImageView.setSrc(url: String, def: Int? = null) {
    // Unlike src, this honours def and treats an empty string specially; "" matches no prefix and
    // reaches the isEmpty branch.
    if (url.startsWith("http") || url.startsWith("file:")) {
        this.setSrcUrl(url, def)
    } else if (url.startsWith("/")) {
        this.setSrcUrl(KtUi.baseUrl + url, def)
    } else if (url.startsWith("#")) {
        var c: Drawable;
        var c2 = 0;
        try {
            c2 = Color.parseColor(url)
        } catch (e: Exception) {
        }
        c = ColorDrawable(c2);
        this.setImageDrawable(c)
    } else if (url.isEmpty()) {
        // An empty url shows def, or the default loading image when def is null.
        this.setImageResource(def ?: R.mipmap.kt_default_load)
    } else {
        try {
            this.setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
        } catch (e: java.lang.Exception) {

        }
    }
}
