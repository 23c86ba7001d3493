/*
 * Declares the vehicle, fleet, driver-binding and certificate endpoints. Each method returns a
 * Link described by its annotations, with {id} path segments filled from @Path arguments and
 * @Param values sent under their annotated names. Paged lists fix their page size through @Params.
 * Callers reach it through the apiCar instance.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path

interface ApiCar {

    @GET("/AppVehicle/VehicleList")
    @Params("limit=10")
    fun vehicleList(@Param("page") page: Int): Link

    @GET("/AppVehicle/MyVehicleList")
    @Params("limit=10")
    fun myVehicleList(@Param("page") page: Int): Link

    /**
     * Served under /AppIM like shareVehicleList, not under /AppVehicle. plateNo and page are both
     * required.
     */
    @GET("/AppIM/InvitationJoinTeam")
    @Params("limit=10")
    fun allVehicleList(@Param("plateNo") plateNo: String, @Param("page") page: Int): Link

    /**
     * Has no page or limit, so this list is not paged.
     */
    @GET("/AppIM/ShareCarList")
    fun shareVehicleList(@Param("searchPars") searchPars: String): Link

    @GET("/AppVehicle/VehicleModelList")
    fun vehicleModelList(): Link

    @POST("/AppVehicle/AddVehicle")
    fun addVehicle(): Link

    @GET("/AppVehicle/RegistrationCertificateViewData/{id}")
    fun carOwnerInfo(@Path("id") id: String): Link

    @JSON
    @POST("/AppVehicle/UploadCarOwner")
    fun uploadCarOwner(@Param("id") id: String, @Param("actionType") actionType: String): Link

    /**
     * Same parameters as uploadCarOwner. Only the _Invited path suffix differs.
     */
    @JSON
    @POST("/AppVehicle/UploadCarOwner_Invited")
    fun uploadCarOwnerByMessage(@Param("id") id: String, @Param("actionType") actionType: String): Link

    /**
     * The Kotlin name phone is sent as ownerMobilePhone.
     */
    @GET("/AppVehicle/GetRealOwnerName")
    fun carOwnerRealName(@Param("ownerMobilePhone") phone: String): Link

    @GET("/AppVehicle/VehicleData")
    fun vehicleData(@Param("vehicleBindingID") vehicleBindingID: String): Link

    /**
     * Deletes with a GET, keyed by vehicleBindingID rather than by a path id.
     */
    @GET("/AppVehicle/DeleteVehicle")
    fun deleteCar(@Param("vehicleBindingID") id: String): Link

    @POST("/AppVehicle/ClaimCarOwner/{id}")
    fun pickCar(@Path("id") id: String): Link

    @GET("/AppVehicle/ClaimCarOwnerViewData/{id}")
    fun carPickInfo(@Path("id") id: String): Link

    @POST("/AppVehicle/CreateFleet/{id}")
    fun createMotorcade(@Path("id") id: String): Link

    @GET("/AppVehicle/FleetInvitationList/{id}")
    fun motorcadeInviteInfo(@Path("id") id: String): Link

    @GET("/AppVehicle/FleetDetails/{id}")
    fun motorcadeInfo(@Path("id") id: String): Link

    @GET("/AppVehicle/FleetVehicleApplyList")
    @Params("limit=10")
    fun motorcadeRecordList(@Param("page") page: Int): Link

    /**
     * type defaults to 0 only for Kotlin callers. Java callers of an interface method get no
     * defaults and must pass it.
     */
    @GET("/AppVehicle/FleetVehicleList")
    @Params("limit=10")
    fun motorcadeList(@Param("page") page: Int, @Param("type") type: Int = 0): Link

    @GET("/AppVehicle/AgreeFleetViewData/{id}")
    fun motorcadeMessage(@Path("id") id: String): Link

    /**
     * An agree action sent as a GET, with type as a query parameter next to the path id.
     */
    @GET("/AppVehicle/AgreeFleetApply/{id}")
    fun motorcadeAgree(@Path("id") id: String, @Param("type") type: Int): Link

    @GET("/AppVehicle/CarOwnerUploadStatus/{id}")
    fun carOwnerStatus(@Path("id") id: String): Link

    /**
     * A POST whose only input is the path id. No body parameters are declared.
     */
    @POST("/AppVehicle/JoinedFleetList/{id}")
    fun joinedMotorcadeList(@Path("id") id: String): Link

    @POST("/AppVehicle/RelieveJoin/{id}")
    fun relieveJoin(@Path("id") id: String): Link

    @POST("/AppVehicle/RemoveFleet/{id}")
    fun removeMotorcade(@Path("id") id: String): Link

    @GET("/AppDriverBind/GetCompanyInfo/{id}")
    fun driverApplyInfo(@Path("id") id: String): Link

    /**
     * Page size here is 15, not the 10 used by the other paged lists.
     */
    @JSON
    @POST("/AppDriverBind/DriverBindOrgList")
    @Params("limit=15")
    fun driverApplyList(@Param("page") page: Int, @Param("companyName") companyName: String): Link

    @JSON
    @POST("/AppDriverBind/DriverApply")
    fun driverApply(
        @Param("id") id: String,
        @Param("remark") remark: String,
        @Param("typeID") typeID: String
    ): Link

    @GET("/AppDriverBind/OrgBindDriverMessage/{id}")
    fun driverBindInfo(@Path("id") id: String): Link

    /**
     * The Kotlin name remark is sent as handleRemark.
     */
    @JSON
    @POST("/AppDriverBind/OrgBindDriver")
    fun driverBindConfirm(
        @Param("id") id: String, @Param("type") type: Int,
        @Param("handleRemark") remark: String
    ): Link

    /**
     * One of four certificate uploads that share the id and actionType signature. Each one matches
     * a getter below that reads the same kind of certificate.
     */
    @JSON
    @POST("/AppUploadCertificate/CarLicenseUpload")
    fun carLicenseUpload(@Param("id") id: String, @Param("actionType") actionType: String): Link

    @JSON
    @POST("/AppUploadCertificate/CarOperatinglicenseUpload")
    fun carOperatingLicenseUpload(@Param("id") id: String, @Param("actionType") actionType: String): Link

    @JSON
    @POST("/AppUploadCertificate/CarSpecialequipmentUpload")
    fun carSpecialLicenseUpload(@Param("id") id: String, @Param("actionType") actionType: String): Link

    @JSON
    @POST("/AppUploadCertificate/CarTransportLicenseUpload")
    fun carTransportLicenseUpload(@Param("id") id: String, @Param("actionType") actionType: String): Link

    /**
     * type defaults to 0 here and in the three getters after it.
     */
    @GET("/AppVehicle/GetCarLicenseData/{id}")
    fun getCarLicenseData(@Path("id") id: String, @Param("type") type: Int = 0): Link

    @GET("/AppVehicle/GetCarOperatinglicenseData/{id}")
    fun getCarOperatingLicenseData(@Path("id") id: String, @Param("type") type: Int = 0): Link

    @GET("/AppVehicle/GetCarSpecialequipmentData/{id}")
    fun getCarSpecialLicenseData(@Path("id") id: String, @Param("type") type: Int = 0): Link

    @GET("/AppVehicle/GetCarTransportlicenseData/{id}")
    fun getCarTransportLicenseData(@Path("id") id: String, @Param("type") type: Int = 0): Link

    /**
     * A read done with POST, keyed only by the path id.
     */
    @POST("/AppVehicle/GetVehicleBasicData/{id}")
    fun carBaseData(@Path("id") id: String): Link
}
