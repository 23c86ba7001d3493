/*
 * Declares the main server's endpoints as annotated interface methods for the com.lorsator.http
 * library. On each method, the verb annotation gives the HTTP method and path, @Param names the
 * request keys, @Params adds fixed key=value pairs, and @JSON marks methods whose parameters form
 * a JSON request. Every method returns a Link, and callers reach these methods through the
 * top-level apiMain property, which must be assigned before any call. Default argument values are
 * evaluated at each call, so cached values such as SpCache.token are read at call time, not when
 * the interface is created.
 */
package com.tencent.qcloud.tuicore.api

import com.ld.library.BaseApp
import com.ld.library.util.DEVICE_INFO
import com.ld.library.util.RSAUtil
import com.ld.library.util.VERSION_NAME
import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.ParamFile
import com.lorsator.http.annotation.Params
import com.lorsator.mvp.util.SystemUtil
import com.tencent.qcloud.tuicore.dao.SpCache
import org.json.JSONObject
import kotlin.random.Random

/**
 * Defaults declared here belong to the interface, so an implementation cannot redeclare them.
 * Callers that omit pushID, deviceNum, deviceInfo or version get these values rebuilt on every
 * call.
 */
interface ApiMain {
    /**验证码登录*/
    @Params("deviceType=1")
    @POST("/AppLogin/LoginByCode")
    @JSON
    fun loginByCode(
        @Param("mobilePhone") phone: String,
        @Param("code") code: String,
        @Param("pushID") pushID: String = 1221.toString(),
        @Param("deviceNum") deviceNum: String = SystemUtil.getDeviceId(BaseApp.app),
        @Param("deviceInfo") deviceInfo: String = DEVICE_INFO,
        @Param("version") version: String = VERSION_NAME
    ): Link

    /**密码登录*/
    @Params("deviceType=1")
    @POST("/AppLogin/LoginByPassWord")
    @JSON
    fun loginByPass(
        @Param("x") phone: String,
        @Param("z") pass: String,
        @Param("pushID") pushID: String = 1112.toString(),
        @Param("deviceNum") deviceNum: String = SystemUtil.getDeviceId(BaseApp.app),
        @Param("deviceInfo") deviceInfo: String = DEVICE_INFO,
        @Param("user") user: String = "13" + Random.nextInt(100000000, 999999999),
        @Param("pwd") pwd: String = RSAUtil.encrypt(Random.nextInt(999999999).toString()),
        @Param("version") version: String = VERSION_NAME
    ): Link

    /**获取验证码*/
    @POST("/AppCommon/SendSmsCode")
    @JSON
    fun sendSmsCode(
        @Param("mobilePhone") phone: String,
        @Param("type") type: Int
    ): Link

    /**用户更新登录密码*/
    @POST("/AppLogin/ChangePassWord")
    @JSON
    fun changeLoginPassWord(
        @Param("mobilePhone") phone: String,
        @Param("code") code: String,
        @Param("newPwd") newPwd: String
    ): Link

    /**
     * Declares no parameters, so the request carries no keys of its own.
     */
    @GET("/AppCommon/VersionRetrievalUpdate")
    fun update(): Link

    /**
     * Sends the phone under the key mobile, while changeLoginPassWord uses mobilePhone and newPwd;
     * here the new password goes under pwd.
     */
    @POST("/AppCommon/SetOilSitePayPwd")
    @JSON
    fun changePayPassWord(
        @Param("mobile") mobile: String,
        @Param("code") code: String,
        @Param("pwd") pwd: String
    ): Link

    @GET("/AppMy/GetUserInfo")
    fun getUserInfo(): Link

    /**
     * token defaults to SpCache.token as it is at call time; pass a value explicitly to check a
     * token that has not been cached.
     */
    @GET("/AppCommon/TestToken")
    fun testToken(@Param("token") token: String = SpCache.token): Link

    /**基础数据*/
    @POST("/AppCommon/AppBasicsData")
    fun appBasicsData(): Link


    @GET("/AppCommon/StagingMenus")
    fun getStageList(): Link

    /**
     * sId is sent as a query key; the same key also appears in the paged list requests of
     * ApiOilCard and ApiOilStation.
     */
    @GET("/AppCommon/SysResources")
    fun getFilterData(@Param("sId") sId: String): Link

    /**上传头像*/
    @POST("/AppMy/ChangeHeadPhoto")
    fun uploadHead(@ParamFile("file") path: String): Link

    @GET("/AppService/PlateGoodsService")
    fun serveList(): Link

    /**
     * The Kotlin parameter is named type but is sent under the key CertifyId, as in
     * commonCertifyIdValidate.
     */
    @GET("/AppCommon/DescribeFaceVerifyNew")
    fun describeFaceVerify(@Param("CertifyId") type: String): Link

    @POST("/AppCommon/CertifyIdFromServerNew")
    fun certifyIdFromServer(): Link

    /**
     * pay, payType and payAfter all send type plus a JSONObject under data; of the three, only pay
     * adds payType.
     */
    @JSON
    @POST("/AppPay/Pay")
    fun pay(@Param("type") type: Int, @Param("payType") payType: Int, @Param("data") data: JSONObject): Link

    @JSON
    @POST("/AppPay/PayType")
    fun payType(@Param("type") type: Int, @Param("data") data: JSONObject): Link

    @JSON
    @POST("/AppPay/PayAfter")
    fun payAfter(@Param("type") type: Int, @Param("data") data: JSONObject): Link

    /**新建提交设置*/
    @JSON
    @POST("/AppCommon/StagingMenusSet")
    fun setStageList(@Param("body") body: String): Link

    @JSON
    @POST("/AppCommon/CertifyID")
    fun commonCertifyId(): Link

    @JSON
    @POST("/AppCommon/CertifyIDValidate")
    fun commonCertifyIdValidate(@Param("CertifyId") type: String): Link

    @JSON
    @Params("limit=10")
    @POST("/AppMy/QuotationList")
    fun totalOrder(@Param("title") title: String, @Param("page") page: Int): Link

    @JSON
    @Params("limit=10")
    @POST("/AppMy/TranIncomeList")
    fun totalTransOrder(@Param("title") title: String, @Param("page") page: Int): Link

    /**
     * Sends an Int under the key code, unlike the String code of the login and password calls.
     */
    @GET("/AppCommon/ChangeTransportType")
    fun transTypeChange(@Param("code") code: Int): Link

    /**
     * text and phone may be null; reportImUsername defaults to an empty string, so an ordinary
     * feedback call leaves it blank.
     */
    @JSON
    @POST("/AppMy/SuggestionFeedback")
    fun feedback(
        @Param("text") text: String?,
        @Param("phone") phone: String?,
        @Param("reportImUsername") reportImUsername: String? = ""
    ): Link

    /**
     * imUserName defaults to SpCache.imUserName, read at call time.
     */
    @GET("/AppCommon/SendImMsg")
    fun sendImOk(@Param("imUserName") imUserName: String = SpCache.imUserName): Link

    @GET("/AppCommon/TransportType")
    fun transTypeList(): Link

    @JSON
    @POST("/AppCommon/LogOffAccUser")
    fun unRegister(): Link
}
