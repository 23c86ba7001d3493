package com.tencent.qcloud.tuicore.manager

import com.ld.library.util.NET_ERROR
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.lorsator.http.Link
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseView
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.DbArea
import com.tencent.qcloud.tuicore.dao.SpCache
import org.json.JSONObject

/**
 * The signed-in user's profile and the app's basic data (menus, area version), loaded after login
 * and kept in SpCache; tick reloads the basic data when it is older than BASICS_AGE.
 */
object AppDataManager {
    private const val BASICS_AGE = 5 * 60 * 1000L

    /**
     * User profile, then basic data; ok runs once both are stored. A start of a stored session
     * (isLogin false) that can't reach the server goes on with what SpCache holds.
     */
    fun load(baseView: BaseView, isLogin: Boolean = false, ok: () -> Unit) {
        apiMain.getUserInfo().okSuccess(baseView, noCancelLoading = true) { user ->
            initUserInfo(user.data, isLogin)
            apiMain.appBasicsData().okSuccess(baseView) {
                initBasicsData(it.data)
                ok()
            }.orCached(baseView, isLogin, ok)
        }.orCached(baseView, isLogin, ok)
    }

    private fun Link.orCached(baseView: BaseView, isLogin: Boolean, ok: () -> Unit) {
        if (!isLogin) error {
            baseView.cancelLoading()
            baseView.toast(NET_ERROR)
            ok()
        }
    }

    fun loadUserInfo(baseView: BaseView? = null, showLoading: Boolean = false, ok: (() -> Unit)? = null) {
        apiMain.getUserInfo().okSuccess(baseView, loadingMsg = if (showLoading) "" else null) {
            initUserInfo(it.data, false)
            ok?.invoke()
        }
    }

    fun initUserInfo(user: JSONObject, isLogin: Boolean) {
        if (isLogin) SpCache.isLogin = true
        SpCache.userInfoData = user.toString()
        SpCache.name = user.gotString("name")
        SpCache.head = user.gotString("head")
        SpCache.org = user.gotString("org")
        SpCache.isPlatform = user.gotBoolean("isPlatform")
        SpCache.company = user.gotString("company")
        SpCache.sex = user.gotString("sex")
        SpCache.age = user.gotInt("age")
        SpCache.star = user.gotInt("star")
        SpCache.isVerify = user.gotBoolean("isVerify")
        SpCache.idCard = user.gotString("idCard")
        SpCache.salesName = user.gotString("salesName")
        SpCache.salesImUserName = user.gotString("salesImUserName")
        SpCache.mineWebUrl = user.gotString("mineWebUrl")
        SpCache.transTypeCode = user.gotInt("transTypeCode")
        SpCache.transTypeTitle = user.gotString("transTypeTitle")
        if (SpCache.transTypeCode > 0) TransType.type = SpCache.transTypeCode
    }

    private fun initBasicsData(basics: JSONObject) {
        SpCache.appBasicsData = basics.toString()
        SpCache.lastBasicsDataTime = System.currentTimeMillis()
        SpCache.host = basics.gotString("host")
        val areaVersion = basics.gotString("areaVersion")
        if (areaVersion.isNotEmpty()) DbArea.loadData(areaVersion)
    }

    fun tick() {
        if (System.currentTimeMillis() - SpCache.lastBasicsDataTime < BASICS_AGE) return
        SpCache.lastBasicsDataTime = System.currentTimeMillis()
        apiMain.appBasicsData().okSuccess(loadingMsg = null) {
            initBasicsData(it.data)
        }
    }
}
