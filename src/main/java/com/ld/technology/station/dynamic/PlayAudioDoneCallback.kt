/*
 * Completes the runnable's handler with an empty string when audio playback finishes.
 */
package com.ld.technology.station.dynamic

class PlayAudioDoneCallback(private val outer: PlayAudioRunnable) : () -> Unit {
    override fun invoke() {
        outer.handler.complete("")
    }
}
