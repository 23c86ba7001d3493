/*
 * Does the same for video. A recorded or picked video's path is logged, uploaded under typeId, and
 * the upload's url completes the page's handler.
 */
package com.ld.technology.station.dynamic

import com.ld.library.dialog.scalePhoto
import com.ld.library.view.post.postFile
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.VideoConfig
import com.lorsator.logger.LoeLogger

internal class TakeVideoRunnable(
    private val jsApi: JsApi,
    private val url: String,
    private val typeId: Int,
    private val handler: CompletionHandler<String>,
    private val selectType: Int
) : Runnable {
    override fun run() {
        jsApi.activity.scalePhoto(url) {
            // Inside postFile's callback, url is the upload result and shadows the constructor's
            // url. The constructor's url is only passed to scalePhoto.
            val callbackBlock = { path: String ->
                LoeLogger.d(path)
                jsApi.activity.postFile(typeId, path) { url ->
                    handler.complete(url)
                }
            }
            when (selectType) {
                // 1800 seconds caps camera recordings at 30 minutes. The album route (2) takes no
                // config, and any other value opens jsApi's video dialog.
                1 -> LoeCamera.takeVideo(
                    jsApi.activity, VideoConfig().setMaxSeconds(1800),
                    LoeCamera.OnPathCallback(callbackBlock)
                )
                2 -> LoeCamera.takeVideoAlbum(
                    jsApi.activity, LoeCamera.OnPathCallback(callbackBlock)
                )
                else -> jsApi.videoDialog
                    .setOnPathCallback(LoeCamera.OnPathCallback(callbackBlock))
                    .show()
            }
        }
    }
}
