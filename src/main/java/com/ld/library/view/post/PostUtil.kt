/*
 * Holds the app-wide upload and delete handlers. The postFile and deleteFile extensions route
 * their calls through them.
 */
package com.ld.library.view.post

import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_java.delay
import java.io.File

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

fun BaseView.postFile(type: Int, path: String, callback: (String) -> Unit) {
    // Checks that the local file exists before showing the loading state or calling the handler.
    if (!File(path).exists()){
        toast("该文件无法访问或不存在\n请点击系统文件管理器选择")
        return
    }
    showLoading("上传中...")
    PostUtil.onPost?.invoke(this, type, path, callback)
}

fun BaseView.deleteFile(id: String, callback: () -> Unit) {
    if (PostUtil.onDelete != null) {
        PostUtil.onDelete?.invoke(this, id, callback)
    }
    else delay(0) { callback() }
}
