/*
 * Fills one chat row for a car message: the message's image goes into imageIcon, its plate number
 * is split over two text views whose colors follow plateColor, its text goes into textMessage, and
 * a tap on the content frame opens a link. The row's frame comes from MessageContentHolder, which
 * asks getVariableLayout for the inner layout and calls layoutVariableViews to bind it. Binding
 * runs again for every message a reused row shows, so each view is set on every call rather than
 * only once.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomCarMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

class CustomCarMessageHolder(itemView: View) : MessageContentHolder(itemView) {

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_car
    }

    /**
     * Does nothing unless the bean is a CustomCarMessageBean; any other bean leaves the row as it
     * was.
     */
    override fun layoutVariableViews(bean: TUIMessageBean, position: Int) {
        if (bean is CustomCarMessageBean) {

            itemView.findViewById<ImageView>(R.id.imageIcon).let { view ->
                var imagePath = SpCache.host + bean.image
                // The image source is SpCache.host joined to bean.image, and its prefix picks the
                // branch: http or file: loads it with Glide, a leading slash is joined to
                // KtUi.baseUrl first, a leading # is read as a color, and anything else is looked
                // up as a mipmap resource name.
                if (imagePath.startsWith("http") || imagePath.startsWith("file:")) {
                    // A KtImageView also keeps the source itself, as a path for file: and as a URL
                    // otherwise, before Glide loads it into the same view.
                    if (view is KtImageView) {
                        if (imagePath.startsWith("file:")) {
                            view.setPathString(imagePath)
                        } else {
                            view.setUrlString(imagePath)
                        }
                    }
                    // Glide shows the kt_default_load mipmap while loading and kt_default_error if
                    // the load fails, without a fade animation.
                    Glide.with(view)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(imagePath)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(view)
                } else if (imagePath.startsWith("/")) {
                    imagePath = KtUi.baseUrl + imagePath
                    if (view is KtImageView) {
                        if (imagePath.startsWith("file:")) {
                            view.setPathString(imagePath)
                        } else {
                            view.setUrlString(imagePath)
                        }
                    }
                    Glide.with(view)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(imagePath)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(view)
                } else if (imagePath.startsWith("#")) {
                    // An unparsable color falls back to transparent
                    var color = 0
                    try {
                        color = Color.parseColor(imagePath)
                    } catch (e: java.lang.Exception) {
                    }
                    view.setImageDrawable(ColorDrawable(color))
                } else {
                    try {
                        // Resolves the string as a mipmap name in the app's own package; any
                        // exception thrown here is swallowed, leaving the image as it was.
                        val resourceIdentifier = view.context.resources.getIdentifier(imagePath, "mipmap", view.context.getPackageName())
                        view.setImageResource(resourceIdentifier)
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            itemView.findViewById<KtLinearLayout>(R.id.viewPlateNo).let { view ->
                view.visibility = View.VISIBLE
                // Only plates longer than two characters are split: "AB1234" shows "AB" and
                // "1234", while "AB" or "A" goes whole into the first view and the second is
                // cleared.
                if (bean.plateNo.length > 2) {
                    itemView.findViewById<TextView>(R.id.textPlateNo1).text = bean.plateNo.substring(0, 2)
                    itemView.findViewById<TextView>(R.id.textPlateNo2).text = bean.plateNo.substring(2, bean.plateNo.length)
                } else {
                    itemView.findViewById<TextView>(R.id.textPlateNo1).text = bean.plateNo
                    itemView.findViewById<TextView>(R.id.textPlateNo2).text = ""
                }
                // Text color is reset on each bind because the else branch below switches it to
                // white, and a reused row would otherwise keep that.
                itemView.findViewById<TextView>(R.id.textPlateNo1).setTextColor(KtColor.text)
                itemView.findViewById<TextView>(R.id.textPlateNo2).setTextColor(KtColor.text)
                // Each branch sets both backgrounds, so no background carries over from an earlier
                // message; codes 1 and 4 give the first view the same color, 4 gives the second a
                // different one, and every code other than 1, 3 and 4 uses white text on one
                // shared color.
                when (bean.plateColor) {
                    1 -> {
                        itemView.findViewById<TextView>(R.id.textPlateNo1).setBackgroundColor(0xFFFFD557.toInt())
                        itemView.findViewById<TextView>(R.id.textPlateNo2).setBackgroundColor(0xFFFFD557.toInt())
                    }
                    3 -> {
                        val bgShape = ui_Shape {
                        }
                        val drawable = bgShape.createDrawable()
                        itemView.findViewById<TextView>(R.id.textPlateNo1).background = drawable
                        itemView.findViewById<TextView>(R.id.textPlateNo2).background = drawable
                    }
                    4 -> {
                        itemView.findViewById<TextView>(R.id.textPlateNo1).setBackgroundColor(0xFFFFD557.toInt())
                        itemView.findViewById<TextView>(R.id.textPlateNo2).setBackgroundColor(0xFF49DE8B.toInt())
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.textPlateNo1).setTextColor(KtColor.white)
                        itemView.findViewById<TextView>(R.id.textPlateNo2).setTextColor(KtColor.white)
                        itemView.findViewById<TextView>(R.id.textPlateNo1).setBackgroundColor(0xFF1A71FF.toInt())
                        itemView.findViewById<TextView>(R.id.textPlateNo2).setBackgroundColor(0xFF1A71FF.toInt())
                    }
                }
            }

            itemView.findViewById<KtTextView>(R.id.textMessage).let { view ->
                view.text = bean.msg
            }

            // Taps open SpCache.host joined to bean.url, but only when the sender differs from
            // SpCache.imUserName; otherwise the tap does nothing.
            msgContentFrame.setDelayClickListener {
                if (bean.sender != SpCache.imUserName) {
                    itemView.openIntent(SpCache.host + bean.url).start()
                }
            }
        }
    }

    companion object {
        val TAG: String = CustomCarMessageHolder::class.java.simpleName
    }

}
