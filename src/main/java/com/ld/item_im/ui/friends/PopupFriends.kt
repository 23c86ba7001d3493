/*
 * Popup offering hide and delete actions. Callers chain setOnHide and setonDelete to register
 * callbacks, then call showCenter with an anchor view. Each button runs its callback if one was
 * set and then dismisses the popup, so a missing callback just closes it.
 */
package com.ld.item_im.ui.friends

import android.content.Context
import android.view.View
import com.ld.item_im.R
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.Popuper

class PopupFriends(context: Context) :
    Popuper(context, R.layout.popup_friends, -2, -2) {

    private var onHide: (() -> Unit)? = null
    private var onDelete: (() -> Unit)? = null

    init {
        run {
            this.findViewById<KtTextView>(R.id.buttonHide).setDelayClickListener {
                onHide?.invoke()
                dismiss()
            }
            this.findViewById<KtTextView>(R.id.buttonDelete).setDelayClickListener {
                onDelete?.invoke()
                dismiss()
            }
        }
    }

    fun setOnHide(onHide: () -> Unit): PopupFriends {
        this.onHide = onHide
        return this
    }

    fun setonDelete(onDelete: () -> Unit): PopupFriends {
        this.onDelete = onDelete
        return this
    }

    fun showCenter(view: View) {
        // The x offset is half the anchor width minus px(60) and the y offset is -px(35); a
        // 300-wide anchor gives x = 150 - px(60).
        show(view, view.width / 2 - px(60), -px(35))
    }
}
