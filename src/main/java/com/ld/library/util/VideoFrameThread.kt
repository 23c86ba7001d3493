/*
 * Extracts one video frame off the UI thread at a time given in microseconds, stores it at the
 * cache path and shows it in the view.
 */
package com.ld.library.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import android.widget.ImageView

class VideoFrameThread(
    private var url: String,
    private var time: Long,
    private var cachePath: String,
    private var imageView: ImageView
) : Thread() {
    override fun run() {
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(url, HashMap())
            // OPTION_CLOSEST_SYNC takes the nearest sync frame, so the image may come from
            // slightly before or after the requested time.
            val bitmap: Bitmap? = media.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            ImageLoader.saveBitmap(bitmap, cachePath)
            // The view must be updated on its UI thread, hence post; saveBitmap catches its own
            // errors, so the view is updated even if writing fails.
            imageView.post {
                imageView.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            Log.e("ImageLoader", "$e")
        } finally {
            media.release()
        }
    }
}
