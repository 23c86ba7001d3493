package com.ld.library.view.post

import com.lorsator.mvp.BaseView

/**
 * Process-wide hooks; each setter replaces the previous one, and both stay null until set.
 */
object PostUtil {
    internal var onPost: ((BaseView, Int, String, (String) -> Unit) -> Unit)? = null
    internal var onDelete: ((BaseView, String, () -> Unit) -> Unit)? = null

    fun setOnPost(onPost: BaseView.(Int, String, (String) -> Unit) -> Unit) {
        PostUtil.onPost = onPost
    }

    fun setOnDelete(onDelete: (BaseView, String, () -> Unit) -> Unit) {
        PostUtil.onDelete = onDelete
    }
}
