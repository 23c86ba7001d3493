/*
 * Last step of the reset-permission chain, which selects the main tab for MineFragment.
 */
package com.ld.technology.station.dynamic

import com.ld.technology.station.ui.item6_mine.MineFragment
import com.tencent.qcloud.tuicore.ld.selectMainTab

object ResetPermissionSelectMineTabCallback : () -> Unit {
    override fun invoke() {
        selectMainTab(MineFragment::class)
    }
}
