/*
 * Plays one audio URL at a time with ExoPlayer, building a new player for each play call and
 * releasing it when playback ends, fails or is stopped. Each of those three paths invokes the
 * current stop callback, and the start callback fires before the new player is built. Calling play
 * while audio is still playing stops it first, so the old stop callback runs before it is
 * replaced.
 */
package com.ld.library.util

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

class VoicePlayer(private val context: Context) {

    /**
     * Read only when play builds a player, so a change takes effect from the next play call.
     */
    var speed = 1.2f

    private var onStartListener: (() -> Unit)? = null

    private var onStopListener: (() -> Unit)? = null

    fun addOnStart(onStart: () -> Unit) {
        onStartListener = onStart
    }

    fun addOnStop(onStop: () -> Unit) {
        onStopListener = onStop
    }

    var player: SimpleExoPlayer? = null
        private set

    fun play(url: String, onStop: (() -> Unit)? = null) {
        if (isPlaying()) {
            stop()
        }
        // The onStop argument replaces any listener set through addOnStop; leaving it out sets the
        // listener to null.
        onStopListener = onStop
        onStartListener?.invoke()
        player?.release()
        player = SimpleExoPlayer.Builder(context).build()
        player?.setPlaybackSpeed(speed)
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_ENDED -> {
                        player?.release()
                        onStopListener?.invoke()
                    }

                    else -> {}
                }
            }

            override fun onPlayerError(it: PlaybackException) {
                player?.release()
                onStopListener?.invoke()
            }
        })
        player?.addMediaItem(MediaItem.Builder().setUri(url).build())
        player?.prepare()
        player?.play()
    }

    fun stop() {
        player?.stop()
        player?.release()
        onStopListener?.invoke()
    }

    fun clear() {
        onStopListener = null
        onStartListener = null
    }

    fun isPlaying() = player?.isPlaying == true
}
