/*
 * Shared constants, runtime-set app globals and Android extension helpers: saving a remote image,
 * write-only image properties on ImageView, masking names and ID numbers, colouring views and date
 * text from strings, and formatting an XTime relative to now. The helpers share no state beyond
 * those globals.
 */
package com.ld.library.util

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import com.ld.library.R
import com.lorsator.http.HttpFileUtil
import com.lorsator.http.LoeHttp
import com.lorsator.http.callback.HttpBooleanCallBack
import com.lorsator.http.callback.HttpStringCallBack
import com.lorsator.imageplayer.ImagePlayer
import com.lorsator.ktui.setSrc
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.ext_app.showToast
import com.lorsator.mvp.ext_java.c
import com.lorsator.picker.util.XTime

const val DELAY_TIME = 1000L
const val NET_ERROR = "网络连接出错"
const val LOGOUT_RECEIVER = "com.ld.LOGOUT"

/**
 * Downloads path, then hands the string the download yields to saveImageToAlbum; a download error
 * and the save result each end in a toast.
 */
fun Context.savePhoto(path: String) {
    LoeHttp.getFile(path).error(object : HttpStringCallBack() {
        override fun logic(string: String?) {
            showToast(NET_ERROR)
        }
    }).okString(object : HttpStringCallBack() {
        override fun logic(string: String?) {
            HttpFileUtil.saveImageToAlbum(string, object : HttpBooleanCallBack {
                override fun callback(result: Boolean) {
                    showToast(if (result) "图片已保存到 /Pictures 文件夹" else "保存失败")
                }
            })
        }
    })
}

var VERSION_CODE = 0
var VERSION_NAME = ""
val DEVICE_INFO
    get() = "手机型号:${Build.MODEL};Android版本:${Build.VERSION.RELEASE};app版本号:$VERSION_NAME"
var IS_DEBUG = false
/**
 * These properties only write: reading always returns an empty string, and assigning passes the
 * value to an image loader.
 */
var ImageView.url
    get() = ""
    set(value) {
        ImagePlayer.display(this, value)
    }

var ImageView.headUrl
    get() = ""
    set(value) {
        setSrc(value, R.mipmap.icon_mine_head)
    }

var ImageView.groupHeadUrl
    get() = ""
    set(value) {
        setSrc(value, R.mipmap.icon_mine_group_head)
    }

/**
 * Every character but the last becomes an asterisk, e.g. "Bob" gives "**b".
 */
val String.hideName
    get() = substring(0, length - 1).toCharArray().joinToString("") { "*" } + last()
val String.hideIdCard: String
    get() {
        // Keeps the first 5 and last 4 characters and stars the middle, so length is kept: 18
        // characters give 5 + 9 stars + 4, and length 9 gives no stars.
        return if (length < 9) this else "${substring(0, 5)}${getStarString(length - 10)}${
            substring(
                length - 4
            )
        }"
    }

// Builds len + 1 asterisks
private fun getStarString(len: Int): String {
    val sb = StringBuilder()
    for (i in 0..len) sb.append("*")
    return sb.toString()
}

fun View.setColorStringBg(color: String) {
    try {
        // Two or more colours make a gradient of the first two at angle 0; one colour is a solid
        // fill; any parse failure, an empty string included, falls back to colorPrimary.
        val list = color.split(",").map { Color.parseColor(it) }
        if (list.size > 1) {
            background = ui_Shape {
                colors = arrayOf(list[0], list[1])
                gradientAngle = 0
            }.createDrawable()
        } else {
            setBackgroundColor(list[0])
        }
    } catch (e: Exception) {
        setBackgroundResource(R.color.colorPrimary)
    }
}

val String.colorDate: Spanned
    get() {
        try {
            XTime(this).toNowDate().run {
                // A result above 0 picks the first colour, above -31 the second; lower values or
                // any exception give the default.
                if (this > 0) {
                    return HtmlCompat.fromHtml(this@colorDate.c("#f63c54"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else if (this > -31) {
                    return HtmlCompat.fromHtml(this@colorDate.c("#ff8400"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
            }
        } catch (e: Exception) {
        }
        return HtmlCompat.fromHtml(this.c("#282b2f"), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

fun XTime.dynamic(): String {
    val time = XTime()
    // Seconds from this to now: over an hour on another day gives a date, with the year only if
    // years differ; on the same day whole hours, e.g. 5400 gives "1小时前".
    val between = (time.toTimeMillis() - this.toTimeMillis()) / 1000
    return if (between > 60 * 60) {
        if (!this.isSameDate(time)) {
            if (this.year == time.year)
                this.formatPattern("MM-dd HH:mm")
            else
                this.formatPattern("yy-MM-dd HH:mm")
        } else {
            ((between / (60 * 60)).toString() + "小时前")
        }
    } else if (between > 60) {
        ((between / (60)).toString() + "分钟前")
    } else {
        (between.toString() + "秒前")
    }
}
