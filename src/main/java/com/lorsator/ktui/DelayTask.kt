package com.lorsator.ktui

/**
 * A task run once on the main thread after delay ms (at once when null); cancel before it runs
 * drops it.
 */
abstract class DelayTask(private val delay: Long?) : Runnable {

    fun start(): DelayTask {
        ktHandler.postDelayed(this, delay ?: 0)
        return this
    }

}
