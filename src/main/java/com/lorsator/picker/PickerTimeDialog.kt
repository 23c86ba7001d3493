package com.lorsator.picker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import com.lorsator.picker.util.XTime
import java.util.Calendar

/**
 * Date picker; OK hands the picked day (at 00:00) to the callback.
 */
class PickerTimeDialog(context: Context, private val callback: PickerTimeCallback) : Dialog(context) {

    fun interface PickerTimeCallback {
        fun ok(time: XTime)
    }

    private val picker: DatePicker

    init {
        setContentView(R.layout.picker_time_dialog)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        picker = findViewById(R.id.pickerDate)
        findViewById<View>(R.id.pickerCancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.pickerOk).setOnClickListener {
            dismiss()
            val day = Calendar.getInstance()
            day.clear()
            day.set(picker.year, picker.month, picker.dayOfMonth)
            callback.ok(XTime(day.timeInMillis))
        }
    }

    /**
     * Turns the picker to that day; a time made from text that is no date leaves it where it is.
     */
    fun setTime(time: XTime) {
        val day = Calendar.getInstance()
        try {
            day.timeInMillis = time.toTimeMillis()
        } catch (e: IllegalStateException) {
            return
        }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
    }
}
