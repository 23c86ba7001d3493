package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path
import org.json.JSONObject

interface ApiOilCard {
    @GET("/AppOilCard/OilCardCenterData")
    fun oilCardData(): Link

    @GET("/AppOilCard/SelectOilCard")
    fun searchOilCard(
        @Param("cardNo") cardNo: String
    ): Link

    @JSON
    @POST("/AppOilCard/CardDetailInfo")
    fun oilCardInfo(@Param("id") id: String, @Param("oilCardType") oilCardType: Int): Link

    @JSON
    @POST("/AppOilCard/SetOilCardDefault")
    fun setDefaultOilCard(@Param("id") id: String, @Param("oilCardType") oilCardType: Int): Link

    /**
     * Fixed page size of 10. list_where is sent as a JSON object, not a string.
     */
    @JSON
    @POST("/AppOilCard/TransactionList")
    @Params("limit=10")
    fun recordList(
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link

    @GET("/AppOilCard/OrderPayInfo/{id}")
    fun payOrderInfo(@Path("id") id: String): Link

    /**
     * The Kotlin name oilCardType is sent under the key "type". Money is passed as a string. The pay
     * type's code and the company go empty from a page that asks for neither.
     */
    @JSON
    @POST("/AppOilCard/OilTransfer")
    fun transfer(
        @Param("id") id: String,
        @Param("type") oilCardType: Int,
        @Param("money") money: String,
        @Param("remark") remark: String,
        @Param("payType") payType: String = "",
        @Param("companyName") companyName: String = ""
    ): Link
}
