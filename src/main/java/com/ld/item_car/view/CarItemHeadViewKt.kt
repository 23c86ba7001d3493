/*
 * Provides a TextView extension that writes an expiry message and a text colour from a date string
 * and a remaining-day count.
 */
@file:JvmName("CarItemHeadViewKt")

package com.ld.item_car.view

import android.widget.TextView
import com.lorsator.ktui.util.KtColor

fun TextView.setValidateDate(
    dateS: String,
    days: Int,
    title: String = "",
    defColor: Int = KtColor.text,
) {
    // An empty date shows just the title. Otherwise 45 days gets defColor, 10 or 0 days get
    // orange, and -3 gets red with 3 overdue days.
    if (dateS.isEmpty()) {
        this.setTextColor(defColor)
        this.text = "$title"
    } else if (days > 30) {
        this.setTextColor(defColor)
        this.text = "${title}${days}天后到期"
    } else if (days > 0) {
        this.setTextColor(KtColor.orange)
        this.text = "${title}${days}天后到期"
    } else if (days == 0) {
        this.setTextColor(KtColor.orange)
        this.text = "${title}今日到期"
    } else {
        this.setTextColor(KtColor.red)
        this.text = "${title}已过期${-days}天"
    }
}
