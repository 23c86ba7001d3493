/*
 * Declares the ship, fleet and ship certificate endpoints as annotated methods. Each method turns
 * its arguments into a path segment via @Path or a named parameter via @Param and returns a Link.
 * Paged lists add the fixed limit=10 and take only the page number. Several reads default type to
 * 0, so callers that omit it pass 0. Callers reach these through the top-level apiShip property,
 * which must be set first.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path

interface ApiShip {

    @GET("/AppShip/FleetShipList")
    @Params("limit=10")
    fun motorcadeList(
        @Param("page") page: Int,
        @Param("type") type: Int = 0
    ): Link

    @GET("/AppShip/AgreeFleetViewData/{id}")
    fun motorcadeMessage(@Path("id") id: String): Link

    @JSON
    @POST("/AppShip/AddShip")
    fun addShip(): Link

    /**
     * The Kotlin id is sent under the key shipBindingID, the same key that shipData takes.
     */
    @GET("/AppShip/DeleteShip")
    fun deleteShip(@Param("shipBindingID") id: String): Link

    @GET("/AppShip/ShipList")
    @Params("limit=10")
    fun shipList(@Param("page") page: Int): Link

    @GET("/AppShip/ShipData")
    fun shipData(@Param("shipBindingID") shipBindingID: String): Link

    @GET("/AppShip/FleetShipApplyList")
    @Params("limit=10")
    fun motorcadeRecordList(@Param("page") page: Int): Link

    /**
     * The fleet id fills the path, and type goes as a separate parameter.
     */
    @GET("/AppShip/AgreeFleetApply/{id}")
    fun motorcadeAgree(
        @Path("id") id: String,
        @Param("type") type: Int
    ): Link

    /**
     * ApiUpload declares methods with these same three names, but they call /AppVehicle or
     * /AppUploadCertificate paths, so the interface you call through decides the endpoint.
     */
    @GET("/AppShip/FleetProgressViewData")
    fun identityMotorcadeVerifyInfo(): Link

    @GET("/AppShip/CaptainProgressViewData")
    fun identityDriverVerifyInfo(): Link

    @GET("/AppShip/ShipOwnerProgressViewData")
    fun identityOwnerVerifyInfo(): Link

    @GET("/AppShip/FleetDetails/{id}")
    fun motorcadeInfo(@Path("id") id: String): Link

    @GET("/AppShip/FleetInvitationList/{id}")
    fun motorcadeInviteInfo(@Path("id") id: String): Link

    /**
     * Removing, creating and listing joined fleets are POSTs that carry only the path id.
     */
    @POST("/AppShip/RemoveFleet/{id}")
    fun removeMotorcade(@Path("id") id: String): Link

    @POST("/AppShip/CreateFleet/{id}")
    fun createMotorcade(@Path("id") id: String): Link

    @POST("/AppShip/JoinedFleetList/{id}")
    fun joinedMotorcadeList(@Path("id") id: String): Link

    @GET("/AppShip/RegistrationCertificateViewData/{id}")
    fun shipOwnerInfo(@Path("id") id: String): Link

    @POST("/AppShip/ShipCrewEdit")
    fun shipCertifyEdit(@Param("claimIDStr") claimIDStr: String): Link

    @GET("/AppShip/ShipCrewInfo")
    fun shipCertifyInfo(
        @Param("claimIDStr") claimIDStr: String,
        @Param("type") type: Int?
    ): Link

    @GET("/AppShip/ShipOwnerUploadStatus/{id}")
    fun shipOwnerStatus(@Path("id") id: String): Link

    /**
     * uploadShipOwner and uploadShipOwnerByMessage take the same id and actionType pair but post
     * to different paths.
     */
    @JSON
    @POST("/AppShip/UploadShipOwner")
    fun uploadShipOwner(
        @Param("id") id: String,
        @Param("actionType") actionType: String
    ): Link

    @JSON
    @POST("/AppShip/UploadCarOwner_Invited")
    fun uploadShipOwnerByMessage(
        @Param("id") id: String,
        @Param("actionType") actionType: String
    ): Link

    /**
     * The book, nationality and trading reads share one shape: a path id plus a type that defaults
     * to 0.
     */
    @GET("/AppShip/GetShipBookData/{id}")
    fun getShipBookData(
        @Path("id") id: String,
        @Param("type") type: Int = 0
    ): Link

    @GET("/AppShip/GetShipNationalityData/{id}")
    fun getShipNationData(
        @Path("id") id: String,
        @Param("type") type: Int = 0
    ): Link

    @GET("/AppShip/GetShipTradingData/{id}")
    fun getShipOperateData(
        @Path("id") id: String,
        @Param("type") type: Int = 0
    ): Link

    @POST("/AppShip/GetShipBasicData/{id}")
    fun shipBaseData(@Path("id") id: String): Link

    @GET("/AppShip/ClaimShipOwnerViewData/{id}")
    fun shipPickInfo(@Path("id") id: String): Link

    @POST("/AppShip/RelieveJoin/{id}")
    fun relieveJoin(@Path("id") id: String): Link

    @POST("/AppShip/ClaimShipOwner/{id}")
    fun pickShip(@Path("id") id: String): Link

    @GET("/AppShip/MyShipList")
    @Params("limit=10")
    fun myShipList(@Param("page") page: Int): Link

}
