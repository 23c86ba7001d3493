/*
 * Holds one process-wide transport mode number and picks labels or numbers for it. Setting type
 * refreshes the cached labels, so name, car, driver, unit and oneUnit follow the current mode.
 */
package com.ld.library.util

object TransType {
    var type = 1
        set(value) {
            field = value

            name = text("车辆", "", "船舶")
            car = text("车", "", "船")
            driver = text("司机", "", "船长")
            unit = text("辆", "", "艘")
            oneUnit = text("元/车", "", "元/船")
        }

    var name = text("车辆")
    var car = text("车")
    var driver = text("司机")

    var unit = text("辆")
        private set

    var oneUnit = text("元/车")
        private set

    /**
     * Returns the argument for type 2, 3 or 4; any other value, including the default 1, falls
     * back to s1.
     */
    fun text(s1: String, s2: String = "", s3: String = "", s4: String = ""): String {
        return when (type) {
            2 -> s2
            3 -> s3
            4 -> s4
            else -> s1
        }
    }

    fun int(i1: Int, i2: Int = 0, i3: Int = 0, i4: Int = 0): Int {
        return when (type) {
            2 -> i2
            3 -> i3
            4 -> i4
            else -> i1
        }
    }

    fun getTypeName(t: Int = type): String {
        return when (t) {
            // Modes 2 and 4 give an empty label, and any mode other than 2, 3 or 4 gives the road
            // label.
            2 -> ""
            3 -> "水路"
            4 -> ""
            else -> "公路"
        }
    }
}
