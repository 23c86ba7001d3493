/*
 * Holds one shared ExoPlayer that plays a list of URLs in order and relays its lifecycle to
 * registered callbacks. play stops current playback and fires the start and first-item callbacks.
 * It then builds a fresh player at the stored speed, queues each PlayBean as a MediaItem whose
 * media id is its index, and starts it. The player's listener maps end, error and item changes
 * back onto the stop and item callbacks. Callbacks stay registered across plays until clear.
 */
package com.ld.library.util

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

object MyPlayer {
    /**
     * Read only when play builds a player, so changing it during playback does not affect the
     * running player.
     */
    var speed: Float = 1.2f

    var player: SimpleExoPlayer? = null
        private set

    private val onStartListener = ArrayList<() -> Unit>()

    private val onStopListener = ArrayList<() -> Unit>()

    private val onItemStartListener = ArrayList<(Int) -> Unit>()

    fun addOnStart(onStart: () -> Unit) {
        onStartListener.add(onStart)
    }

    fun addOnStop(onStop: () -> Unit) {
        onStopListener.add(onStop)
    }

    fun addOnItemStart(onItemStart: (Int) -> Unit) {
        onItemStartListener.add(onItemStart)
    }

    fun play(context: Context, url: String) {
        play(context, listOf(PlayBean(url)))
    }

    fun play(context: Context, list: List<PlayBean>) {

        // isPlaying is false while paused, so a paused player is not stopped here and the stop
        // callbacks do not fire; the old player is still released below.
        if (isPlaying()) {
            stop()
        }

        onStartListener.forEach {
            it.invoke()
        }
        if (list.isNotEmpty()) {
            onItemStartListener.forEach {
                // Runs before the loop below assigns default indices, so a first bean left at -1
                // is reported here as -1.
                it.invoke(list[0].index)
            }
        }

        player?.release()
        player = SimpleExoPlayer.Builder(context.applicationContext).build()
        player?.setPlaybackSpeed(speed)
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    player?.release()
                    onStopListener.forEach {
                        it.invoke()
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                player?.release()
                onStopListener.forEach {
                    it.invoke()
                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                mediaItem?.let {
                    onItemStartListener.forEach {
                        // Parses the media id back into the bean index, e.g. "3" becomes 3; a
                        // missing or non-numeric id gives 0.
                        it.invoke(mediaItem.mediaId?.toDoubleOrNull()?.toInt() ?: 0)
                    }
                }
            }
        })
        list.forEachIndexed { index, playBean ->
            if (playBean.index < 0) {
                playBean.index = index
            }
            player?.addMediaItem(
                MediaItem.Builder().setUri(playBean.url).setMediaId(playBean.index.toString())
                    .build()
            )
        }
        player?.prepare()
        player?.play()
    }

    /**
     * Fires the stop callbacks even when nothing was playing.
     */
    fun stop() {
        player?.stop()
        player?.release()
        onStopListener.forEach {
            it.invoke()
        }
    }

    /**
     * Drops every callback but leaves the player untouched.
     */
    fun clear() {
        onStartListener.clear()
        onStopListener.clear()
        onItemStartListener.clear()
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying == true
    }
}
