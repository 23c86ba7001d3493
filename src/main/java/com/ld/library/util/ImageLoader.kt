/*
 * Shows images in ImageViews and, for http video URLs, a single video frame cached as a JPEG under
 * the app cache's videoFrame directory. displayVideoImage builds a cache path from the URL's
 * Md5.getMD5 value and the frame time. On a cache hit it decodes the file on the calling thread.
 * On a miss it starts a VideoFrameThread, which grabs the frame, writes it through saveBitmap and
 * posts it to the view. clearFrameCache removes that directory with the recursive delete.
 */
package com.ld.library.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import com.lorsator.imageplayer.ImagePlayer
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ImageLoader {

    /**
     * Removes the whole directory that displayVideoImage writes into; the Boolean from delete is
     * ignored.
     */
    fun clearFrameCache(context: Context) {
        val s = context.cacheDir.path + "/" + "videoFrame" + "/"
        delete(File(s))
    }

    companion object {


        /**
         * @param seconds 视频帧时间，单位s*
         */
        @JvmOverloads
        fun displayVideoImage(imageView: ImageView, url: String, seconds: Double = 1.0) {
            // URLs not starting with "http", in any case, are shown by ImagePlayer alone; only http
            // URLs go on to the frame cache.
            if (!url.lowercase().startsWith("http")) {
                ImagePlayer.display(imageView, url)
                return
            }
            val context = imageView.context
            // Converts seconds to the microseconds that MediaMetadataRetriever.getFrameAtTime
            // expects, truncating the remainder: 1.5 gives 1500000, and the default 1.0 gives
            // 1000000.
            val time = (seconds * 1000000).toLong()
            // The file name holds both the URL hash and the time, so different frames of one video
            // are cached separately, e.g. videoFrame/<hash>-1000000.jpg for the default time.
            val cachePath =
                context.cacheDir.path + "/" + "videoFrame" + "/" + Md5.getMD5(url) + "-" + time + ".jpg"
            if (File(cachePath).exists()) {
                try {
                    imageView.setImageBitmap(FileInputStream(cachePath).use { BitmapFactory.decodeStream(it) })
                } catch (e: Exception) {
                    Log.e("ImageLoader", "$e")
                }
            } else {
                // Each miss starts a new thread, so two calls for the same frame before the file
                // exists will each fetch it.
                VideoFrameThread(url, time, cachePath, imageView).start()
            }
        }

        fun displayImagePath(imageView: ImageView, path: String) {
            try {
                // Decodes on the calling thread; a missing file throws, is printed, and leaves the
                // view as it was.
                imageView.setImageBitmap(FileInputStream(path).use { BitmapFactory.decodeStream(it) })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Creates any missing parent directories, then writes a JPEG at quality 90; errors are
         * only printed, so callers never see a failure.
         */
        internal fun saveBitmap(bitmap: Bitmap?, path: String) {
            val iFile = File(path)
            if (!iFile.parentFile.exists()) {
                iFile.parentFile.mkdirs()
            }

            var bufferedOutputStream: BufferedOutputStream? = null
            try {
                bufferedOutputStream = BufferedOutputStream(FileOutputStream(File(path)))
                bitmap!!.compress(
                    Bitmap.CompressFormat.JPEG,
                    90, bufferedOutputStream
                )
                bufferedOutputStream.flush()
                bufferedOutputStream.close()
            } catch (e: Exception) {
                try {
                    bufferedOutputStream!!.flush()
                    bufferedOutputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                e.printStackTrace()
            }
        }

        /**
         * A path that does not exist counts as success. Directories are emptied depth-first, and
         * the results for the children are ignored. The final file.delete() reports whether the
         * directory itself is gone. Anything that exists but is neither a file nor a directory
         * returns false.
         */
        fun delete(file: File): Boolean {
            if (!file.exists()) {
                return true
            }
            if (file.isFile) {
                return file.delete()
            }
            if (file.isDirectory) {
                val childFiles = file.listFiles()
                // 删除空文件夹
                if (childFiles == null || childFiles.isEmpty()) {
                    return file.delete()
                }
                for (childFile in childFiles) {
                    delete(childFile)
                }
                return file.delete()
            }
            return false
        }

    }
}
