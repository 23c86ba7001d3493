/*
 * Draws friend groups that can be opened and closed. Each row shows the group name, member count
 * and an icon, and holds a nested member list driven by FriendsAdapter. Open state lives in
 * openMap, keyed by group name. A row click flips the state and calls notifyItemChanged, and the
 * rebind then sets the member list, arrow rotation and second divider from the new state.
 */
package com.ld.item_im.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.item_im.bean.FriendsGroupBean
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.list.QuickAdapter

class FriendsGroupAdapter constructor(private val base: BaseView) :
    QuickAdapter<FriendsGroupBean>(R.layout.item_friends_group) {
    /**
     * Keyed by group name, so groups with the same name share one state. A name with no entry
     * counts as closed.
     */
    val openMap = hashMapOf<String, Boolean>()
    override fun View.convert(holder: BaseViewHolder, bean: FriendsGroupBean) {
        findViewById<View>(R.id.line).visibility =
            if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
        // Empty groups are set to closed on every bind. A click on one flips it to open, and the
        // rebind that follows sets it closed again.
        if (bean.childs.isEmpty()) {
            openMap[bean.name] = false
        }
        findViewById<TextView>(R.id.textTitle).text = bean.name
        // Shows a count, e.g. 3 children gives "共3人".
        findViewById<TextView>(R.id.textCount).text =
            "共" + bean.childs.size + "人"
        // The icon may be a url, a file, a server path, a color or a mipmap name
        val imageIcon: ImageView = findViewById<KtImageView>(R.id.imageIcon)
        // Cancels any Glide load still pending for this reused view, so an older request cannot
        // overwrite the icon set below.
        Glide.with(imageIcon).clear(imageIcon)
        val icon = bean.icon
        if (icon.startsWith("http") || icon.startsWith("file:") || icon.startsWith("/")) {
            // A server path such as "/a.png" gets KtUi.baseUrl prepended, while http and file
            // values are used as they are.
            val url = if (icon.startsWith("/")) KtUi.baseUrl + icon else icon
            if (imageIcon is KtImageView) {
                if (url.startsWith("file:")) {
                    imageIcon.pathString = url
                } else {
                    imageIcon.urlString = url
                }
            }
            Glide.with(imageIcon)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(url)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageIcon)
        } else if (icon.startsWith("#")) {
            // An unparsable color falls back to transparent
            val color = try {
                // Accepts color strings such as "#FF0000".
                Color.parseColor(icon)
            } catch (e: Exception) {
                0
            }
            imageIcon.setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // If the name matches no mipmap, the error is swallowed.
                imageIcon.setImageResource(
                    imageIcon.context.resources.getIdentifier(icon, "mipmap", imageIcon.context.packageName)
                )
            } catch (e: Exception) {
            }
        }
        imageIcon.visibility = if (bean.icon.isNotEmpty()) View.VISIBLE else View.GONE
        val recyclerFriends = findViewById<KtRecyclerView>(R.id.recyclerFriends)
        // The nested adapter is created once per reused view. Later binds replace its data, so the
        // view shows the current group's members.
        if (recyclerFriends.adapter == null) {
            recyclerFriends.adapter = FriendsAdapter(base, bean.childs)
        } else {
            (recyclerFriends.adapter as FriendsAdapter).setNewData(bean.childs)
        }
        recyclerFriends.visibility =
            if (openMap[bean.name] == true) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.imageArrow).rotation =
            if (openMap[bean.name] == true) 90f else 0f
        findViewById<View>(R.id.line2).visibility =
            if (openMap[bean.name] == true) View.VISIBLE else View.GONE
        findViewById<KtLinearLayout>(R.id.viewItem).setOnClickListener {
            // Flips the stored state, and a missing entry becomes open. holder.layoutPosition is
            // read when the click happens.
            openMap[bean.name] = !(openMap[bean.name] ?: false)
            notifyItemChanged(holder.layoutPosition)
        }
    }
}
