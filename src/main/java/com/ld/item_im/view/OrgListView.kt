/*
 * Builds an expandable tree of organizations and their members inside a vertical LinearLayout.
 * setData clears the layout and inflates one view_org row per root organization, picking the logo
 * source from the icon string's prefix. It then fills each row's viewExpend container with child
 * organizations through the recursive addOrgList, followed by member rows from addUserList. Open
 * or closed state is kept in each bean's isOpen flag, not in the views, so calling setData again
 * with the same beans restores which nodes were expanded.
 */
package com.ld.item_im.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ld.item_im.R
import com.ld.item_im.bean.OrgBean
import com.ld.item_im.bean.OrgUserBean
import com.ld.library.util.headUrl
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.BaseRouter

/**
 * All three constructors end in initXML, so the vertical orientation is set however the view is
 * created.
 */
class OrgListView : LinearLayout {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initXML()
    }

    private fun initXML() {
        orientation = VERTICAL
    }

    /**
     * Replaces every child on each call. An empty list shows the kt_list_empty layout; a non-empty
     * one gets a 1-high divider after the last row.
     */
    fun setData(list: MutableList<OrgBean>) {
        removeAllViews()
        //根列表
        list.forEachIndexed { orgIndex, org ->
            val view = inflate(context, R.layout.view_org, null)
            // The top separator is hidden on the first row only, so lines appear between rows.
            // With three orgs, indexes 1 and 2 show it.
            view.findViewById<View>(R.id.viewLine).visibility = if (orgIndex > 0) View.VISIBLE else View.GONE
            //公司
            val viewCompany = view.findViewById<LinearLayout>(R.id.viewCompany)
            // Only root rows show the company header; addOrgList never touches viewCompany, so
            // child rows keep the layout's own setting.
            viewCompany.visibility = View.VISIBLE
            //Logo
            val imageLogo = view.findViewById<ImageView>(R.id.imageLogo)
            //http加载
            if (org.icon.startsWith("http") || org.icon.startsWith("file:")) {
                // A KtImageView also stores the source, as a path for "file:" and as a URL
                // otherwise, before the same Glide request runs in both branches.
                if (imageLogo is KtImageView) {
                    if (org.icon.startsWith("file:")) {
                        imageLogo.setPathString(org.icon)
                    } else {
                        imageLogo.setUrlString(org.icon)
                    }
                    Glide.with(imageLogo)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(org.icon)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(imageLogo)
                } else {
                    Glide.with(imageLogo)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(org.icon)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(imageLogo)
                }
            }
            //相对路径加载
            else if (org.icon.startsWith("/")) {
                // A relative icon such as "/img/a.png" becomes KtUi.baseUrl followed by
                // "/img/a.png". The path branch below is taken only if baseUrl itself starts with
                // "file:".
                val path = KtUi.baseUrl + org.icon
                if (imageLogo is KtImageView) {
                    if (path.startsWith("file:")) {
                        imageLogo.setPathString(path)
                    } else {
                        imageLogo.setUrlString(path)
                    }
                }
                Glide.with(imageLogo)
                    .setDefaultRequestOptions(GLIDE_OPTION)
                    .load(path)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageLogo)
            } else if (org.icon.startsWith("#")) {
                //颜色
                var c = 0
                // If parsing fails, c stays 0, which is a fully transparent color, so the logo
                // shows nothing instead of throwing.
                try {
                    c = Color.parseColor(org.icon)
                } catch (_: Exception) {
                }
                imageLogo.setImageDrawable(ColorDrawable(c))
            } else {
                //本地资源
                try {
                    // The resource is looked up by name in this app's package. Exceptions are
                    // swallowed so one bad icon does not stop the list from being built.
                    imageLogo.setImageResource(imageLogo.resources.getIdentifier(org.icon, "mipmap", imageLogo.context.packageName))
                } catch (_: Exception) {
                }
            }
            //Logo
            if (org.icon.isEmpty() && org.name.isNotEmpty()) {
                val textLogo = view.findViewById<TextView>(R.id.textLogo)
                textLogo.visibility = View.VISIBLE
                val textLogo1 = view.findViewById<TextView>(R.id.textLogo)
                textLogo1.text = org.name[0].toString()
            } else {
                val textLogo = view.findViewById<TextView>(R.id.textLogo)
                textLogo.visibility = View.GONE
            }
            //名称
            val textCompany = view.findViewById<TextView>(R.id.textCompany)
            textCompany.text = org.name
            //点击
            val viewItem = view.findViewById<FrameLayout>(R.id.viewItem)
            // A click flips isOpen on the bean itself, then forces it back to false when the org
            // has no children and no users, so an empty node never opens. It then redraws the same
            // three views as the initial setup below.
            viewItem.setOnClickListener {
                org.isOpen = !org.isOpen
                //无内容时不展开
                if (org.childs.isEmpty() && org.users.isEmpty()) {
                    org.isOpen = false
                }
                // The arrow turns 90 degrees when open and returns to 0 when closed.
                view.findViewById<View>(R.id.viewLineExpend).visibility = if (org.isOpen) View.VISIBLE else View.GONE
                val viewExpend1 = view.findViewById<LinearLayout>(R.id.viewExpend)
                viewExpend1.visibility = if (org.isOpen) View.VISIBLE else View.GONE
                val imageArrow = view.findViewById<ImageView>(R.id.imageArrow)
                imageArrow.rotation = if (org.isOpen) 90f else 0f
            }
            // The starting visibility comes from isOpen, so a rebuild reflects state left by
            // earlier clicks.
            val viewLineExpend = view.findViewById<View>(R.id.viewLineExpend)
            viewLineExpend.visibility = if (org.isOpen) View.VISIBLE else View.GONE
            val viewExpend = view.findViewById<LinearLayout>(R.id.viewExpend)
            viewExpend.visibility = if (org.isOpen) View.VISIBLE else View.GONE
            val imageArrow = view.findViewById<ImageView>(R.id.imageArrow)
            imageArrow.rotation = if (org.isOpen) 90f else 0f
            //内容
            val viewExpend2 = view.findViewById<LinearLayout>(R.id.viewExpend)
            // Children are inflated right away, whether or not the node is open; they stay hidden
            // inside viewExpend until it is shown.
            addOrgList(viewExpend2, org.childs)
            //添加分割线
            if (org.childs.isNotEmpty() && org.users.isNotEmpty()) {
                ui_View {
                    height = "1"
                    width = -1
                    bg = KtColor.line
                }.createView(context, view.findViewById<LinearLayout>(R.id.viewExpend))
            }
            val viewExpend3 = view.findViewById<LinearLayout>(R.id.viewExpend)
            addUserList(viewExpend3, org.users)
            addView(view)
        }
        if (list.isNotEmpty()) {
            ui_View {
                height = "1"
                width = -1
                bg = KtColor.line
            }.createView(context, this)
        } else {
            addView(inflate(context, R.layout.kt_list_empty, null))
        }
    }

    /**
     * Recursive: each child org gets its own view_org row, and its children and users go into that
     * row's viewExpend. Rows show a title and a member count rather than the company header, and
     * indexes restart at 0 for each sibling group.
     */
    private fun addOrgList(parent: LinearLayout, list: List<OrgBean>) {
        //子列表
        list.forEachIndexed { orgIndex, org ->
            val view = inflate(parent.context, R.layout.view_org, null)
            view.findViewById<View>(R.id.viewLine).visibility = if (orgIndex > 0) View.VISIBLE else View.GONE
            //组织
            //名称
            val textTitle = view.findViewById<TextView>(R.id.textTitle)
            textTitle.text = org.name
            val textCount = view.findViewById<TextView>(R.id.textCount)
            // getCount on the bean supplies the number shown as "共N人".
            textCount.text = "共${org.getCount()}人"
            //点击
            val viewItem = view.findViewById<FrameLayout>(R.id.viewItem)
            viewItem.setOnClickListener {
                org.isOpen = !org.isOpen
                //无内容时不展开
                if (org.childs.isEmpty() && org.users.isEmpty()) {
                    org.isOpen = false
                }
                view.findViewById<View>(R.id.viewLineExpend).visibility = if (org.isOpen) View.VISIBLE else View.GONE
                val viewExpend1 = view.findViewById<LinearLayout>(R.id.viewExpend)
                viewExpend1.visibility = if (org.isOpen) View.VISIBLE else View.GONE
                val imageArrow = view.findViewById<ImageView>(R.id.imageArrow)
                imageArrow.rotation = if (org.isOpen) 90f else 0f
            }
            // Each nesting level pads its content by px(20) on the left, so an org at depth n is
            // indented n times.
            view.findViewById<LinearLayout>(R.id.viewExpend).setPadding(px(20), 0, 0, 0)
            //内容
            val viewExpend2 = view.findViewById<LinearLayout>(R.id.viewExpend)
            addOrgList(viewExpend2, org.childs)
            //添加分割线
            if (org.childs.isNotEmpty() && org.users.isNotEmpty()) {
                // The divider is created and placed into this child's own viewExpend, in the same
                // position as at root level.
                parent.ui_View {
                    height = "1"
                    width = -1
                    bg = KtColor.line
                }.createView(parent.context, view.findViewById<LinearLayout>(R.id.viewExpend))
            }
            val viewExpend3 = view.findViewById<LinearLayout>(R.id.viewExpend)
            addUserList(viewExpend3, org.users)
            // parent is the enclosing row's viewExpend, so this row shows or hides along with its
            // parent node.
            parent.addView(view)
        }
    }

    /**
     * Adds one view_org_user row per user to the given container. As with orgs, the separator is
     * hidden on the first user of each group.
     */
    private fun addUserList(parent: LinearLayout, users: List<OrgUserBean>) {
        //用户列表
        users.forEachIndexed { userIndex, user ->
            val view = inflate(parent.context, R.layout.view_org_user, null)
            view.findViewById<View>(R.id.viewLine).visibility = if (userIndex > 0) View.VISIBLE else View.GONE
            //用户
            //头像
            val imageHead = view.findViewById<KtImageView>(R.id.imageHead)
            // The headUrl extension from the shared library loads the avatar from user.header.
            imageHead.headUrl = user.header
            //名称
            val textName = view.findViewById<TextView>(R.id.textName)
            textName.text = user.name
            //描述
            val textDescribe = view.findViewById<TextView>(R.id.textDescribe)
            textDescribe.text = user.role
            //点击
            val viewUser = view.findViewById<KtRelativeLayout>(R.id.viewUser)
            // Tapping a member opens the friend-info screen through BaseRouter, keyed by the
            // user's IMUserName.
            viewUser.setDelayClickListener {
                BaseRouter.toFriendsInfo(parent.context, user.IMUserName)
            }
            parent.addView(view)
        }
    }
}
