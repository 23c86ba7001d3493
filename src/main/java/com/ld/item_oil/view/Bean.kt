/*
 * Plain holder pairing an oil name with its price, both kept as strings.
 */
package com.ld.item_oil.view

class Bean {
    var oilName = ""
    var oilPrice = ""
}
