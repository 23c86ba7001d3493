/*
 * Loads vehicle models from the car API, keeps each JSON entry whose "text" field is non-empty as
 * a PickerBean, and passes the list to the picker's load listener. When the user picks one, the
 * chosen bean's name goes back through the onSelect lambda.
 */
package com.ld.technology.station.ui.dialog

import android.content.Context
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.picker.PickerNetDialog
import com.lorsator.picker.util.OnLoadOkListener
import com.lorsator.picker.util.PickerBean
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

class PickerCarTypeDialog(context: Context, onSelect: (name: String) -> Unit) : PickerNetDialog(
    context,
    object : PickerCallback {
        override fun onLoadList(onLoadOkListener: OnLoadOkListener?) {
            apiCar.vehicleModelList()
                .ok {
                    // Entries with an empty "text" become null and are dropped by mapNotNull.
                    val data = it.array.toList<JSONObject>().mapNotNull {
                        val name = it.gotString("text")
                        if (name.isNotEmpty()) PickerBean(
                            name,
                        ) else null
                    }
                    // If the listener is null, the loaded list is silently discarded.
                    onLoadOkListener?.onLoadOk(data)
                }
        }

        override fun onSelect(index: Int, bean: PickerBean) {
            onSelect(bean.name)
        }

    }
)
