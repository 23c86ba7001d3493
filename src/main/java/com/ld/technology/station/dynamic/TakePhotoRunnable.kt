/*
 * Handles a page's request for a photo: it gets a file path, uploads it under typeId, and
 * completes the page's handler with the uploaded file's url. All three capture routes share one
 * callback, so upload and completion happen in one place. selectType only chooses where the path
 * comes from.
 */
package com.ld.technology.station.dynamic

import com.ld.library.dialog.scalePhoto
import com.ld.library.view.post.postFile
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.PhotoConfig

internal class TakePhotoRunnable(
    private val jsApi: JsApi,
    private val url: String,
    private val typeId: Int,
    private val handler: CompletionHandler<String>,
    private val selectType: Int
) :
    Runnable {
    override fun run() {
        jsApi.activity.scalePhoto(url) {
            // Uploads the picked photo and hands the resulting url back to the page
            val callbackBlock = { path: String ->
                jsApi.activity.postFile(typeId, path) { url ->
                    handler.complete(url)
                }
            }
            // 1 opens the system camera and 2 the album. Any other value, such as 0, falls back to
            // jsApi's shared photo dialog.
            when (selectType) {
                1 -> {
                    LoeCamera.takePhotoSysCamera(
                        jsApi.activity, PhotoConfig(),
                        LoeCamera.OnPathCallback(callbackBlock)
                    )
                }
                2 -> LoeCamera.takePhotoAlbum(
                    jsApi.activity, PhotoConfig(),
                    LoeCamera.OnPathCallback(callbackBlock)
                )
                else -> {
                    jsApi.photoDialog
                        .setOnPathCallback(LoeCamera.OnPathCallback(callbackBlock))
                        .show()
                }
            }
        }
    }
}
