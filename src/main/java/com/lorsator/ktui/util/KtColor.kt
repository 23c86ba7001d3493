package com.lorsator.ktui.util

/**
 * 配色
 */
object KtColor {

    /**----主色----**/
    var main = 0xFF226AFF.toInt()

    /**----黑----**/
    var black = 0xFF000000.toInt()
    /**----文字色----**/
    var text = 0xFF282B2F.toInt()
    /**----较浅文字色----**/
    var textLight = 0xFF585B5F.toInt()
    /**----深一级灰色----**/
    var grayDeep = 0xFF787B7F.toInt()
    /**----灰色----**/
    var gray = 0xFF989B9F.toInt()
    /**----浅一级灰色----**/
    var grayLight = 0xFFB8BBBF.toInt()
    /**----深一级线条----**/
    var lineDeep = 0xFFD0D3D7.toInt()
    /**----线条----**/
    var line = 0xFFE8EBEF.toInt()
    /**----深一级背景色----**/
    var bgDeep = 0xFFF0F2F5.toInt()
    /**----背景色----**/
    var bg = 0xFFF5F7FA.toInt()
    /**----浅一级背景色----**/
    var bgLight = 0xFFF9FAFC.toInt()
    /**----白----**/
    var white = 0xFFFFFFFF.toInt()
    /**----透明----**/
    var alpha = 0
    /**----红----**/
    var red = 0xFFF63C54.toInt()
    /**----橙----**/
    var orange = 0xFFFF8400.toInt()
    /**----黄----**/
    var yellow = 0xFFE0E015.toInt()
    /**----绿----**/
    var green = 0xFF16A085.toInt()
    /**----青色----**/
    var cyan = 0xFF17D6C6.toInt()
    /**----蓝色----**/
    var blue = 0xFF46B4EB.toInt()
    /**----紫色----**/
    var purple = 0xFFB54FE6.toInt()
    /**----粉色----**/
    var pink = 0xFFF8A5BA.toInt()
    /**----主题成功色----**/
    var success = green
    /**----主题进度色----**/
    var progress = 0xFFF39C12.toInt()
}
