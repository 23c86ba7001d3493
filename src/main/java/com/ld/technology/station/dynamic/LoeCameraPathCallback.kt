/*
 * Adapts a Kotlin function to LoeCamera's path callback by forwarding each received path
 * unchanged.
 */
package com.ld.technology.station.dynamic

import com.lorsator.camera.LoeCamera

class LoeCameraPathCallback(private val function: (String) -> Unit) : LoeCamera.OnPathCallback {
    override fun onPath(path: String) {
        function(path)
    }
}
