/*
 * Holds app settings and the logged-in user's profile, token, IM credentials and push ids as
 * properties of one singleton. Callers read and assign them directly. Nearly every property is
 * delegated to a boolean, string, int or long delegate supplied by SpDelegate. The logout method
 * returns the account-bound subset to empty strings, zero or false, then hands off to
 * SpPoint.clear().
 */
package com.tencent.qcloud.tuicore.dao

import com.lorsator.mvp.util.sp.SpDelegate
import com.lorsator.mvp.util.sp.setSpKey

object SpCache : SpDelegate() {

    /** 是否点击同意【服务协议】 */
    var isAgreementProtocol: Boolean by boolean()//是否同意服务协议

    /**
     * ----------------------------------当前登录用户的信息 start----------------------------------
     */

    /** 是否登录 */
    var isLogin: Boolean by boolean()

    /** 手机号 */
    var phone: String by string()

    /** 用户token */
    var token: String by string()

    /** 用户姓名 */
    var name: String by string()

    /** 头像 */
    var head: String by string()

    /** 机构名称 */
    var org: String by string()

    /** 是否是平台账号 */
    var isPlatform: Boolean by boolean()

    /** 公司名称 */
    var company: String by string()

    /** 性别 */
    var sex: String by string()

    /** 年龄 */
    var age: Int by int()

    /** 星级 */
    var star: Int by int()

    /** 用户是否已认证 */
    var isVerify: Boolean by boolean()

    /** 用户身份PID */
    var idCard: String by string()

    /**
     * This is an ordinary field rather than a delegated one. It starts at 1 each time the object
     * is created, and logout never resets it.
     */
    var transTypeCode: Int = 1

    var transTypeTitle: String by string()/*过户区域*/

    /** 数据库版本号 */
    var dbAreaVersion: String by string()

    /** 是否开启记住密码 */
    var isSavePass: Boolean by boolean(true)

    /** 已保存的登录密码 */
    var savedPass: String by string()

    /** 用户数据 */
    var userInfoData: String by string()

    /** 积淀数据 */
    var appBasicsData by string()

    /** 最新积淀数据请求时间 */
    var lastBasicsDataTime: Long by long()

    /** 最新筛选器数据请求时间 */
    var lastFilterTime: String by string()

    /** 客户经理姓名 */
    var salesName: String by string()

    /** 客户经理IM信息账号 */
    var salesImUserName: String by string()

    /** 我的模块H5 */
    var mineWebUrl: String by string()

    /**
     * ----------------------------------当前登录用户的信息 end----------------------------------
     */

    var host: String by string()//当前host

    /** IM 账号 */
    var imUserName: String by string()

    /** IM App Id */
    var imAppId: Int by int()

    /** 消息推送Id */
    var pushXiaomiId: Long by long()

    var pushHuaweiId: Long by long()

    var pushOppoId: Long by long()

    var pushVivoId: Long by long()

    /** IM 签名校验 */
    var imUserSign: String by string()


    /** 是否打开防御新消息语音播报，默认为true */
    var isPlayAudio: Boolean by boolean(true)

    /** 是否打开防御新消息通知，默认为true */
    var isPlayNotice: Boolean by boolean(true)


    /**
     * Only account-bound values are reset here. The following keep their values after logout:
     * isAgreementProtocol, phone, isSavePass, savedPass, host, the four push ids, isPlayAudio,
     * isPlayNotice, transTypeCode, transTypeTitle, dbAreaVersion, mineWebUrl, lastBasicsDataTime
     * and lastFilterTime.
     */
    fun logout() {
        userInfoData = ""//用户信息数据
        setSpKey("")
        isLogin = false

        /*清空token*/
        token = ""

        name = ""
        head = ""
        org = ""
        isPlatform = false
        company = ""
        sex = ""
        age = 0
        star = 0

        isVerify = false
        idCard = ""

        /*客户经理*/
        salesName = ""
        salesImUserName = ""

        // Only the data is emptied here. lastBasicsDataTime still holds the time of the previous
        // request.
        appBasicsData = ""/*清空积淀数据*/

        /*清除IM信息*/
        imUserName = ""

        /*清除IM信息*/
        imAppId = 0

        /*清除IM信息*/
        imUserSign = ""
        /*清除金币获取记录*/
        SpPoint.clear()

    }

}
