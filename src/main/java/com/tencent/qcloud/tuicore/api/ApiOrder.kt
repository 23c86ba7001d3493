package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.ParamFile
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path
import org.json.JSONArray
import org.json.JSONObject

/**
 * Order, quotation and transport requests; each method returns a Link built from its annotations.
 * Methods ending in 3 go to the AppWaterTran or Water endpoints and the others to AppTran or
 * Highroad, so the two sets run in parallel and a change to one usually needs its twin.
 */
interface ApiOrder {

    @JSON
    @POST("/AppOrder/OrderSource")
    @Params("limit=10")
    fun goodsList(
        @Param("page") page: Int,
        @Param("sId") sId: String,
        @Param("list_where") list_where: JSONObject,
        @Param("lSysTableBtn") lSysTableBtn: String = "",
        @Param("transportType") transportType: Int,
    ): Link

    /**
     * id fills the {id} path segment, and action_type is sent as a separate parameter.
     */
    @GET("/AppOrder/OrderInfo/{id}")
    fun orderInfo(@Path("id") id: String, @Param("action_type") type: Int): Link

    @GET("/AppOrder/OrderSourceMsg/{id}")
    fun goodsVoice(@Path("id") id: String): Link

    @GET("/AppTran/OrderHighroadTranInfo/{id}")
    fun transOrderInfo(@Path("id") id: String): Link

    @GET("/AppTran/UserHasOrderHighTran")
    fun transOrderIng(): Link

    @JSON
    @POST("/AppTran/UserHighroadOrderTranList")
    @Params("limit=10")
    fun transOrderList(
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link

    @POST("/AppTran/OrderHighroadTranSign")
    fun transOrderSign(@Param("id") id: String, @ParamFile("file") file: String): Link

    @GET("/AppTran/OrderHighroadTranSignFill/{id}")
    fun transOrderSignInfo(@Path("id") id: String): Link

    @GET("/AppOrder/OrderWaterQuotationFill/{id}")
    fun quote3Info(@Path("id") id: String): Link

    @GET("/AppOrder/OrderHighroadQuotationFill/{id}")
    fun quoteInfo(@Path("id") id: String): Link

    /**
     * The vehicle list goes as a single string in lOrderHighroadQuotationVeh. id defaults to an
     * empty string, so callers may leave it out.
     */
    @JSON
    @POST("/AppOrder/OrderHighroadQuotation")
    fun quote(
        @Param("id") id: String = "",
        @Param("lOrderHighroadQuotationVeh") lOrderHighroadQuotationVeh: String,
        @Param("earnestMoney") earnestMoney: String
    ): Link

    @JSON
    @POST("/AppOrder/OrderWaterQuotation")
    fun quote3(
        @Param("id") id: String = "",
        @Param("lOrderWaterQuotationShip") lOrderWaterQuotationShip: String,
        @Param("earnestMoney") earnestMoney: String
    ): Link

    @JSON
    @POST("/AppOrder/shipSelect")
    @Params("limit=10")
    fun selectTransCar3List(
        @Param("search") search: String,
        @Param("page") page: Int
    ): Link

    @JSON
    @POST("/AppOrder/ShipmasterList")
    @Params("limit=10")
    fun selectTransDriver3List(
        @Param("search") search: String,
        @Param("page") page: Int
    ): Link

    @JSON
    @POST("/AppOrder/BankSelectShip")
    fun selectBankcard3List(
        @Param("search") search: String,
        @Param("shipID") shipID: String
    ): Link

    /**
     * The location goes under the wire names lat and lon. The sign calls below use latitude and
     * longitude instead, so keep each method's names when copying between them.
     */
    @JSON
    @POST("/AppWaterTran/ConfirmOrderWaterTransport")
    fun go3Trans(
        @Param("id") id: String,
        @Param("tranNum") tranNum: String,
        @Param("imgUrl") imgUrl: String,
        @Param("address") address: String,
        @Param("lat") latitude: Double,
        @Param("lon") longitude: Double
    ): Link

    @GET("/AppWaterTran/OrderWaterTransportInfo/{id}")
    fun trans3Info(@Path("id") id: String): Link

    @JSON
    @POST("/AppWaterTran/WaterOrderTranList")
    fun linkTransOrder3List(
        @Param("title") title: String,
        @Param("orderID") orderID: String
    ): Link

    @GET("/AppWaterTran/OrderWaterTranInfo/{id}")
    fun transOrder3Info(@Path("id") id: String): Link

    @GET("/AppWaterTran/UserHasOrderWaterTran")
    fun transOrder3Ing(): Link

    @JSON
    @POST("/AppWaterTran/UserWaterOrderTranList")
    @Params("limit=10")
    fun transOrder3List(
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link

    @POST("/AppWaterTran/OrderWaterTranSign")
    fun transOrder3Sign(@Param("id") id: String, @ParamFile("file") file: String): Link

    @GET("/AppWaterTran/OrderWaterTranSignFill/{id}")
    fun transOrder3SignInfo(@Path("id") id: String): Link

    /**
     * sign3Start and sign3End post to the same endpoint and differ only by the fixed type, 1 for
     * start and 2 for end.
     */
    @JSON
    @POST("/AppWaterTran/OrderWaterTransportCarrierSign")
    @Params("type=1")
    fun sign3Start(
        @Param("id") id: String,
        @Param("address") address: String,
        @Param("latitude") latitude: Double,
        @Param("longitude") longitude: Double
    ): Link

    @JSON
    @POST("/AppWaterTran/OrderWaterTransportCarrierSign")
    @Params("type=2")
    fun sign3End(
        @Param("id") id: String,
        @Param("address") address: String,
        @Param("latitude") latitude: Double,
        @Param("longitude") longitude: Double
    ): Link

    @GET("/AppOrder/OrderWaterSuccessfulBidderFill/{id}")
    fun transCar3List(@Path("id") id: String): Link

    /**
     * The Kotlin names say vehicle, but the wire names are shipTypeID and shipID. transCar sends
     * vehicleTypeID and vehicleID.
     */
    @JSON
    @POST("/AppOrder/OrderWaterSuccessfulBidderDetial")
    fun transCar3(
        @Param("id") id: String,
        @Param("orderID") orderID: String,
        @Param("shipTypeID") vehicleTypeID: String,
        @Param("shipID") vehicleID: String
    ): Link

    @JSON
    @POST("/AppOrder/OrderWaterSuccessfulBidderDetialFill")
    fun transCar3Info(
        @Param("carriageID") carriageID: String,
        @Param("orderID") orderID: String,
        @Param("shipTypeID") vehicleTypeID: String,
        @Param("shipID") vehicleID: String
    ): Link

    @GET("/AppWaterTran/OrderWaterAbnormalPageData")
    fun error3Types(): Link

    /**
     * imgUrl is a JSONArray here, while go3Trans and complete3 send a single string.
     */
    @JSON
    @POST("/AppWaterTran/OrderWaterAbnormalUpload")
    fun upload3Error(
        @Param("id") id: String,
        @Param("imgUrl") imgUrl: JSONArray,
        @Param("abnormalTypeID") abnormalTypeID: String,
        @Param("remark") remark: String,
        @Param("address") address: String,
        @Param("lat") latitude: Double,
        @Param("lon") longitude: Double
    ): Link

    @GET("/AppWaterTran/OtherFeeApplyFill")
    fun otherFee3EnterInfo(): Link

    /**
     * Both amounts are passed as strings, so the caller formats them.
     */
    @JSON
    @POST("/AppWaterTran/OtherFeeApply")
    fun otherFee3Enter(
        @Param("id") id: String,
        @Param("otherFeeType") otherFeeType: String,
        @Param("otherFeeTypeTitle") otherFeeTypeTitle: String,
        @Param("cashAmount") cashAmount: String,
        @Param("oilAmount") oilAmount: String,
        @Param("remark") remark: String
    ): Link

    /**
     * The receipt image, empty image and location all go in one request.
     */
    @JSON
    @POST("/AppWaterTran/Receipt")
    fun complete3(
        @Param("id") id: String,
        @Param("receiptImg") receiptImg: String,
        @Param("emptyImg") emptyImg: String,
        @Param("address") address: String,
        @Param("lat") latitude: Double,
        @Param("lon") longitude: Double
    ): Link


    @GET("/AppTran/OrderHighroadAbnormalPageData")
    fun errorTypes(): Link

    @JSON
    @POST("/AppTran/OrderHighroadAbnormalUpload")
    fun uploadError(
        @Param("id") id: String,
        @Param("imgUrl") imgUrl: JSONArray,
        @Param("abnormalTypeID") abnormalTypeID: String,
        @Param("remark") remark: String,
        @Param("address") address: String,
        @Param("lat") latitude: Double,
        @Param("lon") longitude: Double
    ): Link

    @GET("/AppTran/OtherFeeApplyFill")
    fun otherFeeEnterInfo(): Link

    @JSON
    @POST("/AppTran/OtherFeeApply")
    fun otherFeeEnter(
        @Param("id") id: String,
        @Param("otherFeeType") otherFeeType: String,
        @Param("otherFeeTypeTitle") otherFeeTypeTitle: String,
        @Param("cashAmount") cashAmount: String,
        @Param("oilAmount") oilAmount: String,
        @Param("remark") remark: String
    ): Link

    @JSON
    @POST("/AppOrder/OrderHighroadSuccessfulBidderDetialFill")
    fun transCarInfo(
        @Param("carriageID") carriageID: String,
        @Param("orderID") orderID: String,
        @Param("vehicleTypeID") vehicleTypeID: String,
        @Param("vehicleID") vehicleID: String
    ): Link


    @JSON
    @POST("/AppOrder/VehicleSelect")
    @Params("limit=10")
    fun selectTransCarList(
        @Param("search") search: String,
        @Param("page") page: Int
    ): Link

    @JSON
    @POST("/AppOrder/BankSelect")
    fun selectBankcardList(
        @Param("search") search: String,
        @Param("vehicleID") vehicleID: String
    ): Link

    @JSON
    @POST("/AppOrder/DriverList")
    @Params("limit=10")
    fun selectTransDriverList(
        @Param("search") search: String,
        @Param("page") page: Int
    ): Link


    @JSON
    @POST("/AppTran/ConfirmOrderHighroadTransport")
    fun goTrans(
        @Param("id") id: String,
        @Param("tranNum") tranNum: String,
        @Param("imgUrl") imgUrl: String,
        @Param("address") address: String,
        @Param("lat") latitude: Double,
        @Param("lon") longitude: Double
    ): Link

    @GET("/AppTran/OrderHighroadTransportInfo/{id}")
    fun transInfo(@Path("id") id: String): Link

    @JSON
    @POST("/AppTran/HighroadOrderTranList")
    fun linkTransOrderList(
        @Param("title") title: String,
        @Param("orderID") orderID: String
    ): Link

    @GET("/AppOrder/OrderHighroadSuccessfulBidderFill/{id}")
    fun transCarList(@Path("id") id: String): Link

    @JSON
    @POST("/AppOrder/OrderHighroadSuccessfulBidderDetial")
    fun transCar(
        @Param("id") id: String,
        @Param("orderID") orderID: String,
        @Param("vehicleTypeID") vehicleTypeID: String,
        @Param("vehicleID") vehicleID: String
    ): Link

    @JSON
    @POST("/AppOrder/MyOrderQuotation")
    @Params("limit=10")
    fun myQuoteGoodsList(
        @Param("page") page: Int,
        @Param("lSysTableBtn") lSysTableBtn: String,
        @Param("list_where") list_where: JSONObject,
        @Param("sId") sId: String
    ): Link


    /**
     * Works like sign3Start: type=1 marks the start and type=2 the end on a shared endpoint.
     */
    @JSON
    @POST("/AppTran/OrderHighroadTransportCarrierSign")
    @Params("type=1")
    fun signStart(
        @Param("id") id: String,
        @Param("address") address: String,
        @Param("latitude") latitude: Double,
        @Param("longitude") longitude: Double
    ): Link

    @JSON
    @POST("/AppTran/OrderHighroadTransportCarrierSign")
    @Params("type=2")
    fun signEnd(
        @Param("id") id: String,
        @Param("address") address: String,
        @Param("latitude") latitude: Double,
        @Param("longitude") longitude: Double
    ): Link

    @JSON
    @POST("/AppTran/Receipt")
    fun complete(
        @Param("id") id: String,
        @Param("receiptImg") receiptImg: String,
        @Param("emptyImg") emptyImg: String,
        @Param("address") address: String,
        @Param("lat") latitude: Double,
        @Param("lon") longitude: Double
    ): Link

    /**
     * buyInsurance and buyInsurance3 take the same id but post to the highroad and water
     * endpoints.
     */
    @JSON
    @POST("/AppTran/BuyingInsurance")
    fun buyInsurance(@Param("id") id: String): Link

    @JSON
    @POST("/AppWaterTran/BuyingInsurance")
    fun buyInsurance3(@Param("id") id: String): Link

}
