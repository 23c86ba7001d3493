/*
 * Builds an Android GradientDrawable from optional, loosely typed settings held in mutable fields.
 * createDrawable reads the fields and applies each non-null setting in turn: shape, corners, fill,
 * stroke, gradient and intrinsic size. Dimension fields typed Any? follow one rule: a String is
 * parsed as raw pixels, and any other value is read as a dp number and multiplied by the system
 * display density. A new drawable is made on every call, so changing a field after a call affects
 * only later calls.
 */
package com.lorsator.ktui.util

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup

/**
 * Assign the fields first, then call createDrawable. For example, with density 2 and size = 24,
 * the drawable is 48 px square, while size = "24" gives 24 px.
 */
@Suppress("MemberVisibilityCanBePrivate")
class UiShape {
    var type: String? = null
    var size: Any? = null
    var width: Any? = null
    var height: Any? = null
    var corner: Any? = null
    var corners: Array<Any?>? = null
    var color: Int? = null
    var colors: Array<Int>? = null
    /**
     * The String default means a 1 px stroke with no density scaling, whenever strokeColor is set.
     */
    var strokeWidth: Any? = "1"
    var strokeColor: Int? = null
    var strokeDash: Any? = null
    var strokeGap: Any? = null
    var centerX: Double? = null
    var centerY: Double? = null
    var gradient: String? = null
    var gradientRadius: Any? = null
    var gradientAngle: Int? = null

    fun createDrawable(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = when (type) {
            "line" -> GradientDrawable.LINE
            "oval" -> GradientDrawable.OVAL
            "ring" -> GradientDrawable.RING
            else -> GradientDrawable.RECTANGLE
        }
        val density = Resources.getSystem().displayMetrics.density
        // With density 3, corner = 4 gives a radius of 12 px, while corner = "4" gives 4 px.
        corner?.apply {
            drawable.cornerRadius = when (this) {
                is String -> toFloat()
                else -> toString().toFloat() * density
            }
        }
        // Needs at least four entries. Entry i fills array slots 2i and 2i+1, the x and y radius
        // of one corner, in GradientDrawable's order: top-left, top-right, bottom-right,
        // bottom-left. A null entry leaves that corner square.
        corners?.let { radii ->
            drawable.cornerRadii = FloatArray(8).apply {
                val r0 = when (val c = radii[0]) {
                    is String -> c.toFloat()
                    null -> 0f
                    else -> c.toString().toFloat() * density
                }
                set(0, r0)
                set(1, r0)
                val r1 = when (val c = radii[1]) {
                    is String -> c.toFloat()
                    null -> 0f
                    else -> c.toString().toFloat() * density
                }
                set(2, r1)
                set(3, r1)
                val r2 = when (val c = radii[2]) {
                    is String -> c.toFloat()
                    null -> 0f
                    else -> c.toString().toFloat() * density
                }
                set(4, r2)
                set(5, r2)
                val r3 = when (val c = radii[3]) {
                    is String -> c.toFloat()
                    null -> 0f
                    else -> c.toString().toFloat() * density
                }
                set(6, r3)
                set(7, r3)
            }
        }
        color?.apply {
            drawable.setColor(this)
        }
        // Applied after color, so a drawable with both fields set gets both calls in this order.
        colors?.apply {
            drawable.colors = this.toIntArray()
        }
        // A stroke is drawn only when strokeColor is set; width, dash and gap have no effect
        // without it.
        strokeColor?.apply {
            if (strokeDash != null) {
                val dashWidth = when (strokeDash) {
                    is String -> (strokeDash as String).toFloat()
                    else -> strokeDash.toString().toFloat() * density
                }
                // Without strokeGap, the gaps match the dash length, so strokeDash = 4 alone gives
                // 4 dp dashes and 4 dp gaps.
                val dashGap = strokeGap?.let {
                    when (it) {
                        is String -> it.toFloat()
                        else -> it.toString().toFloat() * density
                    }
                } ?: dashWidth
                // Numeric widths round to the nearest pixel. For example, 1.5 at density 2 gives
                // 1.5 * 2 + 0.5 = 3.5, which truncates to 3. Int values equal to WRAP_CONTENT or
                // MATCH_PARENT pass through unscaled.
                drawable.setStroke(when (strokeWidth) {
                    is String -> (strokeWidth as String).toInt()
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT -> strokeWidth as Int
                    else -> when (strokeWidth) {
                        null -> 0
                        else -> (strokeWidth.toString().toDouble() * density + 0.5).toInt()
                    }
                }, this, dashWidth, dashGap)
            } else {
                drawable.setStroke(when (strokeWidth) {
                    is String -> (strokeWidth as String).toInt()
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT -> strokeWidth as Int
                    else ->  when (strokeWidth) {
                        null -> 0
                        else -> (strokeWidth.toString().toDouble() * density + 0.5).toInt()
                    }
                }, this)
            }

        }
        // The centre is set only when both coordinates are present; one alone is ignored.
        if (centerX != null && centerY != null)
            drawable.setGradientCenter(centerX!!.toFloat(), centerY!!.toFloat())
        gradient?.apply {
            drawable.gradientType = when (this) {
                "radial" -> {
                    // gradientRadius is applied only for radial gradients.
                    gradientRadius?.let {
                        drawable.gradientRadius = when (it) {
                            is String -> it.toFloat()
                            else -> it.toString().toFloat() * density
                        }
                    }
                    GradientDrawable.RADIAL_GRADIENT
                }
                "sweep" -> GradientDrawable.SWEEP_GRADIENT
                else -> GradientDrawable.LINEAR_GRADIENT
            }
        }
        gradientAngle?.apply {
            // Normalises the angle into one of eight 45-degree steps. For example, 90 gives 2, so
            // BOTTOM_TOP; -45 becomes 315, giving 7, so TL_BR. An angle below -360 can still leave
            // a negative remainder. Depending on its size, that result either maps to step 0 or
            // falls to the else branch; both give LEFT_RIGHT.
            drawable.orientation = when (((this + 360) % 360) / 45) {
                0 -> GradientDrawable.Orientation.LEFT_RIGHT
                1 -> GradientDrawable.Orientation.BL_TR
                2 -> GradientDrawable.Orientation.BOTTOM_TOP
                3 -> GradientDrawable.Orientation.BR_TL
                4 -> GradientDrawable.Orientation.RIGHT_LEFT
                5 -> GradientDrawable.Orientation.TR_BL
                6 -> GradientDrawable.Orientation.TOP_BOTTOM
                7 -> GradientDrawable.Orientation.TL_BR
                else -> GradientDrawable.Orientation.LEFT_RIGHT
            }
        }
        // A non-null size wins over width and height, and it makes the drawable square.
        if (size != null) {
            val l = when (size) {
                is String -> (size as String).toInt()
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT -> size as Int
                else -> (size.toString().toDouble() * density + 0.5).toInt()
            }
            drawable.setSize(l, l)
        } else if (width != null || height != null) {
            // A missing width or height becomes 0 px. For example, width = 10 alone at density 2
            // gives a size of 20 by 0.
            drawable.setSize(
                when (width ?: 0) {
                    is String -> (width as String).toInt()
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT -> width as Int
                    else -> ((width?.toString()?.toDouble() ?: 0.0) * density + 0.5).toInt()
                },
                when (height ?: 0) {
                    is String -> (height as String).toInt()
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT -> height as Int
                    else -> ((height?.toString()?.toDouble() ?: 0.0) * density + 0.5).toInt()
                }
            )
        }
        return drawable
    }
}
