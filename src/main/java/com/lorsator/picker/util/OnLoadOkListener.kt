package com.lorsator.picker.util

interface OnLoadOkListener {
    fun onLoadOk(list: List<PickerBean>)
}
