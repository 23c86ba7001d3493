/*
 * Posts a bus message built from two parts: the JSON's url field, lowercased under the default
 * locale, and the argument's string form.
 */
package com.ld.technology.station.dynamic

import com.lorsator.json_ext.gotString
import com.lorsator.mvp.util.postBusMsg
import org.json.JSONObject
import java.util.Locale

class SendMsgRunnable(private val json: JSONObject, private val o: Any) : Runnable {
    override fun run() {
        postBusMsg(
            json.gotString("url").lowercase(Locale.getDefault()),
            o.toString()
        )
    }
}
