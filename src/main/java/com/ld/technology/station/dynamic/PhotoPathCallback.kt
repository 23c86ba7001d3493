/*
 * Logs a local photo path and uploads it under typeID, handing the returned URL to handler through
 * PhotoUrlCallback.
 */
package com.ld.technology.station.dynamic

import com.ld.library.view.post.postFile
import com.lorsator.logger.LoeLogger

class PhotoPathCallback(val api:JsApi,val typeID:Int,val handler: CompletionHandler<String>):(String) -> Unit{
    override fun invoke(path: String) {
        LoeLogger.d(path)
        api.activity.postFile(typeID,path, PhotoUrlCallback(handler))
    }
}
