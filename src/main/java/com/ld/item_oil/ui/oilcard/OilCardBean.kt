/*
 * Serializable oil card record, so whole cards can travel as intent extras.
 */
package com.ld.item_oil.ui.oilcard

import java.io.Serializable

class OilCardBean : Serializable {
    var oilCardType:Int = 0
    var id:String = ""
    var cardNo:String = ""
    var oilCardTypeStr:String = ""
    var isDefault:Boolean = false
}
