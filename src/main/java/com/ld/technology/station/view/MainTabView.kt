/*
 * Builds the item views of a tab bar from MenuBean entries, showing each bean's icon, title and a
 * red dot tied to its path. All three constructors run initXML, which sets the item layout, the
 * bind callback and the selection callback on the KtTabView base. setData hands a new menu list to
 * the base as datas. Each bind records the item's red dot under the bean's path in redPointList,
 * so updatePoint can later recheck SpPoint for every bound item without binding it again.
 */
package com.ld.technology.station.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.library.bean.MenuBean
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.KtView
import com.lorsator.ktui.R
import com.lorsator.ktui.custom.KtTabView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_RelativeLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import com.tencent.qcloud.tuicore.dao.SpPoint

class MainTabView : KtTabView {

    /**
     * Pairs of bean path and red-dot view, filled while items bind; only updatePoint reads it, and
     * setData empties it.
     */
    private var redPointList = arrayListOf<Pair<String, View>>()

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    /**
     * Must run from each constructor, since the item template and both callbacks are set only
     * here.
     */
    private fun initXML() {
        itemUI = ui_RelativeLayout {
            ui_Image {
                id = "image"
                width = 26
                height = 26
                marginTop = 8
                centerHorizontal = true
            }
            ui_Text {
                id = "title"
                below = "image"
                marginTop = 3
                textSize = 10
                centerHorizontal = true
            }
            // Red dot pinned to the image's top-right corner; the negative margins push it 3 past
            // that corner so it overlaps the icon's edge.
            ui_View {
                id = "point"
                width = 9
                height = 9
                corner = 10
                alignTop = "image"
                alignRight = "image"
                marginTop = -3
                marginRight = -3
                bg = KtColor.red
            }
        }
        // Chooses how to show bean.icon by its prefix: "http" or "file:" loads through Glide, "/"
        // is a relative path, "#" is a color, and anything else is taken as a mipmap resource
        // name.
        itemConvert = { view: View, layoutPosition: Int, bean: Any? ->
            bean as MenuBean
            val image = view.findView<ImageView>("image")
            var icon = bean.icon
            if (icon.startsWith("http") || icon.startsWith("file:")) {
                // A KtImageView also keeps the source string, as pathString for "file:" and as
                // urlString otherwise, besides the Glide load below.
                if (image is KtImageView) {
                    if (icon.startsWith("file:")) {
                        image.pathString = icon
                    } else {
                        image.urlString = icon
                    }
                }
                Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION).load(icon).dontAnimate()
                    .placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(image)
            } else if (icon.startsWith("/")) {
                // A leading slash is joined to KtUi.baseUrl, e.g. "/img/home.png" becomes baseUrl
                // + "/img/home.png"; the file: check after it tests the joined string.
                icon = KtUi.baseUrl + icon
                if (image is KtImageView) {
                    if (icon.startsWith("file:")) {
                        image.pathString = icon
                    } else {
                        image.urlString = icon
                    }
                }
                Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION).load(icon)
                    .dontAnimate()
                    .placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(image)
            } else if (icon.startsWith("#")) {
                // A color that cannot be parsed, such as "#zz", leaves the image transparent
                // instead of failing the bind.
                var color = Color.TRANSPARENT
                try {
                    color = Color.parseColor(icon)
                } catch (e: Exception) {
                }
                image.setImageDrawable(ColorDrawable(color))
            } else {
                // Looks the name up among the app's mipmaps; any exception here is dropped, so a
                // bad icon name does not stop the title and dot from binding.
                try {
                    image.setImageResource(
                        image.context.resources.getIdentifier(
                            icon,
                            "mipmap",
                            image.context.packageName
                        )
                    )
                } catch (e: Exception) {
                }
            }
            view.findView<KtTextView>("title").text = bean.title
            val point = view.findView<KtView>("point")
            point.visibility = if (SpPoint.isPoint(bean.path)) View.VISIBLE else View.GONE
            redPointList.add(Pair(bean.path, point))
        }
        // Runs when selection changes. It repeats the icon rules with checkedIcon when the item is
        // selected and with icon otherwise, then recolors the title.
        setOnItemSelect { view: View, isSelected: Boolean, layoutPosition: Int, bean: Any? ->
            bean as MenuBean
            val image = view.findView<ImageView>("image")
            var icon = if (isSelected) bean.checkedIcon else bean.icon
            if (icon.startsWith("http") || icon.startsWith("file:")) {
                if (image is KtImageView) {
                    if (icon.startsWith("file:")) {
                        image.pathString = icon
                    } else {
                        image.urlString = icon
                    }
                }
                Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION).load(icon).dontAnimate()
                    .placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(image)
            } else if (icon.startsWith("/")) {
                icon = KtUi.baseUrl + icon
                if (image is KtImageView) {
                    if (icon.startsWith("file:")) {
                        image.pathString = icon
                    } else {
                        image.urlString = icon
                    }
                }
                Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION).load(icon)
                    .dontAnimate()
                    .placeholder(R.mipmap.kt_default_load).error(R.mipmap.kt_default_error).into(image)
            } else if (icon.startsWith("#")) {
                var color = Color.TRANSPARENT
                try {
                    color = Color.parseColor(icon)
                } catch (e: Exception) {
                }
                image.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    image.setImageResource(
                        image.context.resources.getIdentifier(
                            icon,
                            "mipmap",
                            image.context.packageName
                        )
                    )
                } catch (e: Exception) {
                }
            }
            // Selected titles use KtColor.main and unselected ones use KtColor.text.
            view.findView<KtTextView>("title").setTextColor(if (isSelected) KtColor.main else KtColor.text)
        }
    }

    /**
     * Call after SpPoint state changes. It only toggles dots of items already bound, showing a dot
     * when SpPoint.isPoint(path) holds and setting it to GONE otherwise.
     */
    fun updatePoint() {
        redPointList.forEach {
            it.second.visibility = if (SpPoint.isPoint(it.first)) View.VISIBLE else View.GONE
        }
    }

    /**
     * Clears the recorded dots before handing the list to the base, so updatePoint no longer
     * touches views from the previous menu.
     */
    fun setData(data: List<MenuBean>) {
        redPointList.clear()
        datas = data
    }

}
