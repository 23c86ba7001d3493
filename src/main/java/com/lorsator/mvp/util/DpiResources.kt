package com.lorsator.mvp.util

import android.content.res.Resources

/**
 * Resources whose density makes the screen width dpi dp wide (a fixed design width), for pages that lay out to it.
 */
@Suppress("DEPRECATION")
class DpiResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {

    init {
        applyDpi()
    }

    override fun updateConfiguration(config: android.content.res.Configuration?, metrics: android.util.DisplayMetrics?) {
        super.updateConfiguration(config, metrics)
        applyDpi()
    }

    private fun applyDpi() {
        val metrics = displayMetrics ?: return
        if (dpi <= 0 || metrics.widthPixels <= 0) return
        val density = metrics.widthPixels.toFloat() / dpi
        metrics.scaledDensity = density * (metrics.scaledDensity / metrics.density)
        metrics.density = density
        metrics.densityDpi = (density * 160).toInt()
    }

    companion object {
        private var dpi = 0

        @JvmStatic
        fun setDpi(dpi: Int) {
            this.dpi = dpi
        }

        @JvmStatic
        fun getDpi(): Int = dpi
    }
}
