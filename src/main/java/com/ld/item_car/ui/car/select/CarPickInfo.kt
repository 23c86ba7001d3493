/*
 * Holds one vehicle's pickup details, deriving type name, icon and plate-colour label from the
 * stored numeric codes.
 */
package com.ld.item_car.ui.car.select

import com.ld.library.bean.CarBean

class CarPickInfo {

    var vehicleTypeID = 0
    val typeName get() = CarBean.getTypeName(vehicleTypeID)
    val iconRes get() = CarBean.getIconRes(vehicleTypeID)

    var plateNo = ""

    /**
     * The default of 2 maps to the second label in colorName, and any code outside 1 to 4 falls to
     * the else label.
     */
    var plateColor = 2
    val colorName
        get() = when (plateColor) {
            1 -> "黄色"
            2 -> "蓝色"
            3 -> "渐变绿"
            4 -> "黄绿双拼"
            else -> "其它"
        }

    var owner = ""

    var canClaim = false

}
