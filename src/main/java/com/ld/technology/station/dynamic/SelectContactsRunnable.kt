/*
 * Opens the selectLink screen with a check flag derived from the argument, and completes the
 * handler from its OK result.
 */
package com.ld.technology.station.dynamic

class SelectContactsRunnable(private val api: JsApi, private val o: Any, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        val check = o.toString()
        var isCheck = false
        try {
            // The flag is true for "1" or any casing of "true", and false for values such as "0"
            // or "yes".
            isCheck = check == "1" || check.toBoolean()
        } catch (e: Exception) {
        }
        api.activity.openIntent("selectLink")
            .putExtra("check", isCheck)
            .onResultOk(SelectContactsResultCallback(this)).start()
    }
}
