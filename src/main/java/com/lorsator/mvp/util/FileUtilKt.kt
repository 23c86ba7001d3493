/*
 * Decodes an image file into a Bitmap, compresses it as JPEG starting at quality 90, lowers the
 * quality by 10 while the output is larger than limitSize bytes, stops once quality reaches 10,
 * and Base64-encodes the final bytes.
 */
@file:JvmName("FileUtilKt")

package com.lorsator.mvp.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

fun File.toCompressBase64String(limitSize: Int = 20000): String {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = false
    val bitmap = BitmapFactory.decodeFile(this.absolutePath, options)
    val baos = ByteArrayOutputStream()
    var quality = 90

    var limit = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)

    // With the default limit of 20000, if quality 90 gives 30000 bytes and 80 gives 18000, the
    // loop stops at 80. A failed compress also forces another, lower pass.
    while (limit.not() || (baos.size() > limitSize && quality > 10)) {
        // 清空baos
        baos.reset();
        // 这里压缩options%，把压缩后的数据存放到baos中
        quality -= 10;
        limit = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    }

    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
}
