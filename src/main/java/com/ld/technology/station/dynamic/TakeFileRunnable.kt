/*
 * Obtains a file, uploads it under typeID, and completes the handler with JSON holding fileName
 * and url. With needPhoto set, a TakeFileDialog supplies the path. Otherwise file permission is
 * requested first, and FileUtil picks a file filtered by fileType. Both branches log the local
 * path before posting it.
 */
package com.ld.technology.station.dynamic

import com.ld.library.view.post.TakeFileDialog
import com.ld.library.view.post.postFile
import com.lorsator.http.HttpFileUtil
import com.lorsator.json_ext.Json
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.util.FileUtil
import com.lorsator.mvp.util.PermissionUtil

class TakeFileRunnable(
    val api: JsApi,
    val needPhoto: Boolean,
    val typeID: Int,
    val handler: CompletionHandler<String>,
    val fileType: String
) : Runnable {
    override fun run() {
        if (needPhoto) {
            TakeFileDialog(api.activity)
                .setOnPathCallback {
                    LoeLogger.d(it)
                    // fileName is taken from the local path, or from the returned URL when the
                    // path is empty, using getUrlNameExt.
                    api.activity.postFile(typeID, it) { url ->
                        handler.complete(
                            Json().put(
                                "fileName",
                                HttpFileUtil.getUrlNameExt(if (it.isEmpty()) url else it)
                            )
                                .put("url", url)
                                .toString()
                        )
                    }
                }.show()
        } else {
            // File picking starts only inside the permission callback, and the upload then follows
            // the same steps as the dialog branch.
            PermissionUtil.requestFilePermission(api.activity) {
                FileUtil.takeFile(api.activity, fileType)
                {
                    LoeLogger.d(it)
                    api.activity.postFile(typeID, it) { url ->
                        handler.complete(
                            Json()
                                .put("fileName", HttpFileUtil.getUrlNameExt(if (it.isEmpty()) url else it))
                                .put("url", url)
                                .toString()
                        )
                    }
                }
            }
        }
    }
}
