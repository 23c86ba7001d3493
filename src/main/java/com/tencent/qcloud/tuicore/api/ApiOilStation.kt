/*
 * Declares the oil station server's endpoints for the same annotated HTTP library. They cover
 * station lookup and paged listing, order creation, pre-order details, payment and cancellation,
 * and paged record, transfer and detail queries for one card. Paged lists fix limit=10 through
 * @Params and carry their filter as lSysTableBtn, a list_where JSONObject and sId. transfer2List
 * and transfer2ApplyList default those three to empty values, so a caller needs only an id and a
 * page. Calls go through the apiOilStation property, which must be assigned first.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path
import com.lorsator.json_ext.Json
import org.json.JSONObject

/**
 * Default arguments such as Json() are evaluated at each call, so separate calls that omit
 * list_where do not share one default object.
 */
interface ApiOilStation {
    /**
     * id is placed into the URL path, while lat and lon go as keys. Here lat comes before lon,
     * whereas stationList takes lon first, so named arguments keep the coordinates from being
     * swapped.
     */
    @GET("/AppOilStation/LandSingleGasStation/{id}")
    fun stationInfo(@Path("id") id: String, @Param("lat") lat: Double, @Param("lon") lon: Double): Link

    /**油站列表*/
    @JSON
    @Params("limit=10")
    @POST("/AppOilStation/LandGasStation")
    fun stationList(
        @Param("lon") lon: Double,
        @Param("lat") lat: Double,
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link

    /**创建订单*/
    @JSON
    @POST("/AppOilStation/ActiveCreatePayOrder")
    fun createPayOrder(
        @Param("oilSiteID") oilStationID: String,
        @Param("oilCardID") oilCardID: String,
        @Param("oilTypeID") oilTypeID: String,
        @Param("money") money: String
    ): Link

    /**
     * Same shape as ApiOilCard.payOrderInfo but under the /AppOilStation path; the id fills the
     * {id} segment.
     */
    @GET("/AppOilStation/OrderPayInfo/{id}")
    fun payOrderInfo(@Path("id") id: String): Link

    /**预下单*/
    @GET("/AppOilStation/LandGasStationPayDetails")
    fun payInfo(
        @Param("oilStationID") oilStationID: String,
        @Param("oilCardID") oilCardID: String,
        @Param("lat") lat: Double,
        @Param("lon") lon: Double
    ): Link

    /**
     * Sends the order id with the pay password under pwd; cancelPay takes the same kind of id, but
     * in the path.
     */
    @JSON
    @POST("/AppOilStation/ActiveOrderPay")
    fun pay(@Param("id") id: String, @Param("pwd") pwd: String): Link

    /**取消支付*/
    @GET("/AppOilStation/ActiveOrderCancelPay/{id}")
    fun cancelPay(@Path("id") id: String): Link

    /**交易记录列表*/
    @JSON
    @Params("limit=10")
    @POST("/AppOilStation/TransactionList")
    fun recordList(
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link

    /**油卡基本数据*/
    @GET("/AppOilStation/ZSHOilCardBasicData/{id}")
    fun oilCard2BaseInfo(@Path("id") id: String): Link

    /**油卡购油记录*/
    @JSON
    @Params("limit=10")
    @POST("/AppOilStation/ZSHPurchaseList")
    fun record2List(
        @Param("id") id: String,
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link

    /**油卡转账记录*/
    @JSON
    @Params("limit=10")
    @POST("/AppOilStation/ZSHTransfereList")
    fun transfer2List(
        @Param("id") id: String,
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String = "",
        @Param("list_where") list_where: JSONObject = Json(),
        @Param("sId") sId: String = ""
    ): Link

    /**油卡转账详情*/
    @GET("/AppOilStation/ZSHTransfereDetail/{id}")
    fun transfer2Info(@Path("id") id: String): Link

    /**油卡购油详情*/
    @GET("/AppOilStation/ZSHPurchaseDetail/{id}")
    fun order2Info(@Path("id") id: String): Link

    /**转账申请列表*/
    @JSON
    @Params("limit=10")
    @POST("/AppOilStation/ZSHTransfereApplyList")
    fun transfer2ApplyList(
        @Param("id") id: String,
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String = "",
        @Param("list_where") list_where: JSONObject = Json(),
        @Param("sId") sId: String = ""
    ): Link

    /**转账申请详情*/
    @GET("/AppOilStation/ZSHTransfereApplyDetail/{id}")
    fun transfer2ApplyInfo(@Path("id") id: String): Link
}
