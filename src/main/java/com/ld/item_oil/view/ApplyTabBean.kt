/*
 * Holds the state of one step in an approval flow and applies it to that step's tab views. setView
 * keeps the views, colours the icon background and the line by handleSuccess, picks the icon by
 * submitType, and then copies the "handleData" array from the given JSON into infos. The status
 * fields are only read inside setView, so they must be set before it is called.
 */
package com.ld.item_oil.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ld.item_oil.R
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.gotArray
import org.json.JSONArray
import org.json.JSONObject

class ApplyTabBean {
    //流程的阶段
    var handelType = 0
    //该账号处理结果 1通过 2拒绝 0待处理
    var handleSuccess = 0
    //提交状态 1提交了，2暂时驳回了
    var submitType = 0
    //子级信息
    var infos: JSONArray = JsonArray()

    //当前view
    var parentView: View? = null
    //标题
    var title = ""
    //标题View
    var textView: TextView? = null
    //底部线View
    var lineView: View? = null

    //初始化控件
    fun setView(parentView: View, imageView: ImageView, textView: TextView, lineView: View?, json: JSONObject) {
        this.parentView = parentView
        this.textView = textView
        this.lineView = lineView
        // This colour stays for a pending state of 0 and for any value other than 1 or 2.
        var color = R.color.kt_lineDeep
        when (handleSuccess) {
            1 -> color = R.color.colorPrimary
            2 -> color = R.color.kt_red
        }
        imageView.setBackgroundResource(color)
        lineView?.setBackgroundResource(color)
        // Any submitType other than 1 or 2, including 0, gets the third icon.
        when (submitType) {
            1 -> imageView.setImageResource(R.mipmap.icon_oil_tab_1)
            2 -> imageView.setImageResource(R.mipmap.icon_oil_tab_2)
            else -> imageView.setImageResource(R.mipmap.icon_oil_tab_3)
        }
        infos = json.gotArray("handleData")
    }
}
