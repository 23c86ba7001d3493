package com.lorsator.picker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.lorsator.picker.util.PickerBean
import org.json.JSONArray

/**
 * Wheel picker over the items of data ({text, value}; an item without value uses its text). OK
 * hands the item under the wheel to the callback.
 */
open class PickerDialog(context: Context, data: JSONArray, private val callback: PickerCallback) : Dialog(context) {

    interface PickerCallback {
        fun onSelect(position: Int, pickerBean: PickerBean)
    }

    private val list = ArrayList<PickerBean>()
    private val wheel: NumberPicker

    init {
        setContentView(R.layout.picker_dialog)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wheel = findViewById(R.id.pickerWheel)
        findViewById<View>(R.id.pickerCancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.pickerOk).setOnClickListener {
            dismiss()
            if (list.isNotEmpty()) callback.onSelect(wheel.value, list[wheel.value])
        }
        setList((0 until data.length()).mapNotNull { data.optJSONObject(it) }.map {
            val name = it.optString(PickerBean.NAME_KEY)
            PickerBean(it.optString(PickerBean.CODE_KEY).ifEmpty { name }, name).apply { this.data = it }
        })
    }

    protected fun setList(items: List<PickerBean>) {
        list.clear()
        list.addAll(items)
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = maxOf(0, list.size - 1)
        wheel.displayedValues = if (list.isEmpty()) arrayOf("") else list.map { it.name }.toTypedArray()
        wheel.value = 0
    }

    /**
     * Turns the wheel to the item of that code and hands it to the callback; an unknown code
     * changes nothing.
     */
    fun selectCode(code: String) {
        val index = list.indexOfFirst { it.code == code }
        if (index < 0) return
        wheel.value = index
        callback.onSelect(index, list[index])
    }
}
