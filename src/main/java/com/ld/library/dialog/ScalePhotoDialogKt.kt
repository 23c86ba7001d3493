/*
 * Opens a single image in ScalePhotoDialog from any nullable Context; the upload variant enables
 * the upload button and forwards the callback.
 */
@file:JvmName("ScalePhotoDialogKt")

package com.ld.library.dialog

import android.content.Context

/**
 * 查看图片
 */
fun Context?.scalePhoto(imgUrl: String) {
    ScalePhotoDialog()
        .add(imgUrl)
        .show(this)
}

/**
 * 查看图片，可上传；图片地址为空时直接上传
 */
fun Context?.scalePhoto(imgUrl: String, onUpload: (() -> Unit)) {
    if (imgUrl.isEmpty()) {
        onUpload()
    } else {
        ScalePhotoDialog(isUpload = true)
            .add(imgUrl)
            .show(this, onUpload)
    }
}
