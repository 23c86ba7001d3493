package com.lorsator.picker

import android.content.Context
import com.lorsator.picker.util.OnLoadOkListener
import com.lorsator.picker.util.PickerBean
import org.json.JSONArray

/**
 * A [PickerDialog] whose items the callback loads, asked on each show until a list has come.
 */
open class PickerNetDialog(context: Context, private val callback: PickerCallback) : PickerDialog(
    context, JSONArray(), object : PickerDialog.PickerCallback {
        override fun onSelect(position: Int, pickerBean: PickerBean) = callback.onSelect(position, pickerBean)
    }
) {

    interface PickerCallback {
        fun onLoadList(onLoadOkListener: OnLoadOkListener?)
        fun onSelect(index: Int, bean: PickerBean)
    }

    private var loaded = false

    override fun show() {
        super.show()
        if (!loaded) callback.onLoadList(object : OnLoadOkListener {
            override fun onLoadOk(list: List<PickerBean>) {
                loaded = true
                setList(list)
            }
        })
    }
}
