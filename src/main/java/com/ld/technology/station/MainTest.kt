/*
 * Holds an empty JVM entry point that does nothing when run.
 */
package com.ld.technology.station

object MainTest {

    @JvmStatic
    fun main(args: Array<String>) {
    }
}
