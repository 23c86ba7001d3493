package com.lorsator.http

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.lorsator.http.callback.HttpBooleanCallBack
import java.io.File
import java.net.URLDecoder

object HttpFileUtil {
    private fun app() = LoeHttp.app ?: throw IllegalStateException("LoeHttp.init was not called")

    /** Where downloaded APKs are kept, ending in "/". */
    val downApkPath: String
        get() = File(app().getExternalFilesDir(null) ?: app().filesDir, "apk").apply { mkdirs() }.path + "/"

    fun clearDownApk() {
        File(downApkPath).listFiles()?.forEach { it.delete() }
    }

    /** Where getFile saves when no path was given, ending in "/". */
    internal fun downloadDir() = File(app().cacheDir, "download").path + "/"

    /** The file name the URL ends with, without its query: "https://h/a/b.pdf?x=1" gives "b.pdf". */
    fun getUrlNameExt(url: String?): String {
        val path = url.orEmpty().substringBefore('?').substringBefore('#')
        val name = URLDecoder.decode(path.substringAfterLast('/'), "UTF-8")
            .substringAfterLast('/').substringAfterLast('\\')
        return if (name == "." || name == "..") "" else name
    }

    /** The lower-case extension of the URL's file name, "" when it has none. */
    fun getExtension(url: String?): String {
        val name = getUrlNameExt(url)
        return if ('.' in name) name.substringAfterLast('.').lowercase() else ""
    }

    /** Copies the image into the shared Pictures folder; cb hears on the main thread whether it worked. */
    fun saveImageToAlbum(path: String?, cb: HttpBooleanCallBack) {
        LoeHttp.executor.execute {
            val ok = try {
                val file = File(path!!)
                val name = file.name
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val resolver = app().contentResolver
                    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                } else {
                    @Suppress("DEPRECATION")
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    val target = File(dir.apply { mkdirs() }, name)
                    file.copyTo(target, true)
                    MediaScannerConnection.scanFile(app(), arrayOf(target.path), null, null)
                }
                true
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post { cb.callback(ok) }
        }
    }
}
