/*
 * Passes an uploaded file's URL unchanged to the completion handler as its result.
 */
package com.ld.technology.station.dynamic

class PhotoUrlCallback(val handler: CompletionHandler<String>):(String) -> Unit{
    override fun invoke(url: String) {
        handler.complete(url)
    }
}
