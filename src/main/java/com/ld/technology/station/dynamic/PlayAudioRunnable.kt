/*
 * Hands the argument's string form to a new VoicePlayer to play, and completes the handler with an
 * empty string once playback ends.
 */
package com.ld.technology.station.dynamic

import com.ld.library.util.VoicePlayer

class PlayAudioRunnable(private val api: JsApi, private val o: Any, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        VoicePlayer(api.activity).play(
            o.toString(),
            PlayAudioDoneCallback(this)
        )
    }
}
