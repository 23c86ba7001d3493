/*
 * Lets a user pick a file through the system picker and turns the returned content Uri into a
 * filesystem path string; it also copies files and percent-encodes URL path segments. takeFile
 * asks for storage permission, launches ACTION_GET_CONTENT and passes the picked Uri to
 * getUriPath. getUriPath tries the document-provider authorities first, then two special content
 * authorities, then a DATA column query, and finally the Uri's own path. Each step catches and
 * logs its own exceptions, so a failed step leaves path null for the next fallback, and the result
 * is empty when every step fails.
 */
package com.lorsator.mvp.util

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder

object FileUtil {

    /**
     * fileType is one MIME type, empty for any type, or a comma-separated list such as
     * "image/png,application/pdf", which becomes EXTRA_MIME_TYPES under a wildcard type. onPath
     * runs only when the result is OK, has data and a non-null uri; an exception while resolving
     * the path is swallowed and onPath is not called.
     */
    fun takeFile(activity: FragmentActivity, fileType: String, onPath: (path: String) -> Unit) {
        PermissionUtil.requestStorage(activity) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE) // 设置文件分类
            when {
                fileType.isEmpty() -> {
                    intent.type = "*/*"
                }
                fileType.contains(",") -> {
                    intent.type = "*/*"
                    // Each item is passed exactly as split, without trimming spaces.
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, fileType.split(",").toTypedArray())
                }
                else -> {
                    intent.type = fileType
                }
            }
            activity.startResult(intent) {
                if (it.isOk() && null != it.data) {
                    try {
                        val uri = it.uri
                        if (uri != null) {
                            onPath(getUriPath(activity, uri))
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    fun takePdfFile(activity: FragmentActivity, onPath: (path: String) -> Unit) {
        takeFile(activity, "application/pdf", onPath)
    }

    /**
     * Returns null if the source is missing, is not a regular file or cannot be read, or if the
     * copy fails (the partial target is deleted). An existing target is deleted first, then
     * overwritten.
     */
    fun copyFile(path: String, newPath: String): File? {
        val file = File(path)
        val newFile = File(newPath)
        if (file.exists().not()) {
            return null
        }
        if (file.isFile.not()) {
            return null
        }
        if (file.canRead().not()) {
            return null
        }
        // newPath must have a parent directory part, because parentFile is dereferenced here
        // without a null check.
        if (newFile.parentFile.exists().not()) {
            newFile.parentFile.mkdirs()
        }
        if (newFile.exists()) {
            newFile.delete()
        }
        try {
            FileInputStream(file).use { fis ->
                FileOutputStream(newFile).use { fos ->
                    val buffer = ByteArray(1024)
                    var byteRead = 0
                    // read returns -1 at end of stream, which ends the loop, and each pass writes
                    // only the bytes actually read into the buffer.
                    while (fis.read(buffer).also { byteRead = it } > 0) {
                        fos.write(buffer, 0, byteRead)
                    }
                }
            }
            return newFile
        } catch (e: Exception) {
            e.printStackTrace()
            newFile.delete()
        }
        return null
    }

    fun encodeUrl(url: String): String {
        val urlList = url.split("/").toMutableList()
        for (i in urlList.indices) {
            if (urlList[i].contains(":").not()) {
                urlList[i] = URLEncoder.encode(urlList[i]).replace("+", "%20")
            }
        }
        return urlList.joinToString("/")
    }

    fun getUriPath(context: Context, uri: Uri): String {
        var path: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract
                        .isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                try {
                    // External storage ids look like "primary:Download/a.pdf". Only the primary
                    // volume is mapped: the text after the colon is appended to the external
                    // storage root. Any other volume leaves path null.
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } catch (e: Exception) {
                    Log.e("runtime", e.toString())
                }
            } else if (isDownloadsDocument(uri)) {
                try {
                    val id = DocumentsContract.getDocumentId(uri)
                    // The document id is parsed as a number. A non-numeric id throws
                    // NumberFormatException, which is logged and leaves path null.
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                    )

                    path = getDataColumn(context, contentUri, null, null)
                } catch (e: Exception) {
                    Log.e("runtime", e.toString())
                }

            } else if (isMediaDocument(uri)) {
                try {
                    // Media ids look like "image:42". The prefix picks the MediaStore table, and
                    // the number is matched against _id. An unknown prefix leaves contentUri null,
                    // so getDataColumn throws on uri!!, and the catch below handles it.
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]

                    var contentUri: Uri? = null
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    path = getDataColumn(context, contentUri, selection, selectionArgs)
                } catch (e: Exception) {
                    Log.e("runtime", e.toString())
                }

            }
        }// DocumentProvider
        // Runs even when a document branch has already set path. A matching authority here either
        // returns early or replaces path.
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            try {
                if (isGooglePhotosUri(uri)) {
                    // For this authority the last path segment is returned directly, and the later
                    // fallbacks are skipped.
                    return uri.lastPathSegment ?: ""
                } else if (isQQMediaDocument(uri)) {
                    val path2: String = uri.path!!
                    val sdRoot = Environment.getExternalStorageDirectory() // 获取根目录
                    // Drops the first segment of the Uri path and resolves the rest under the
                    // external storage root. For example, "/external/Download/a.pdf" gives index 9
                    // and "/Download/a.pdf". A path with no second slash makes substring throw,
                    // and the catch logs it.
                    val index: Int = path2.indexOf("/", 1)
                    val name = path2.substring(index)
                    val file = File(sdRoot, name)
                    // The result is kept only if that file exists; otherwise path is reset to null
                    // for the fallbacks.
                    path = if (file.exists())
                        file.toString()
                    else null
                }
            } catch (e: Exception) {
                Log.e("runtime", e.toString())
            }
        }
        // MediaStore (and general)
        if (path == null) {
            try {
                path = getDataColumn(context, uri, null, null)
            } catch (e: Exception) {
                Log.e("runtime", e.toString())
            }
        }
        // File
        if (path == null) {
            try {
                // Last resort, for file-scheme Uris or anything still unresolved: the Uri's own
                // path component.
                path = uri.path
            } catch (e: Exception) {
                Log.e("runtime", e.toString())
            }
        }
        return if (path != null) {
            path
        } else ""
    }

    private fun isQQMediaDocument(uri: Uri): Boolean {
        return "com.tencent.mtt.fileprovider" == uri.authority
    }

    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    /**
     * Reads the DATA column of the first matching row, or returns null when the cursor is null or
     * empty. A null uri throws on uri!!, and finally closes the cursor on every path out.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                              selectionArgs: Array<String>?): String? {

        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * These authority checks decide which document branch of getUriPath handles a Uri.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
