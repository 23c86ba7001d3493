/*
 * Declares the identity card, licence, qualification and ship certificate endpoints; each
 * annotation pairs a server path with how the arguments are sent, and each method returns a Link.
 * certificate is the only call that sends a file, through @ParamFile under the key file. The card
 * calls keyed by claimIDStr (delete, restore, remove and add) take that single parameter. Paged
 * lists add the fixed limit=10. Callers reach these through the top-level apiUpload property,
 * which must be assigned before use.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.ParamFile
import com.lorsator.http.annotation.Params

interface ApiUpload {

    @GET("/AppUploadCertificate/IDCardInfo")
    fun idCardInfo(): Link

    @POST("/AppUploadCertificate/PersonCardEdit")
    fun idCardEdit(): Link

    @POST("/AppUploadCertificate/CertifyIdFromServer")
    fun certifyIdFromServer(): Link

    /**
     * The Kotlin type and path go out as typeID and file; sourceType defaults to an empty string
     * when omitted.
     */
    @POST("/AppUploadCertificate/Certificate")
    fun certificate(
        @Param("typeID") type: Int,
        @ParamFile("file") path: String,
        @Param("sourceType") sourceType: String = ""
    ): Link

    /**
     * professionalCardEdit and drivingCardEdit send the same documentType and claimIDStr pair to
     * different paths.
     */
    @POST("/AppUploadCertificate/QualificationEdit")
    fun professionalCardEdit(
        @Param("documentType") documentType: Int,
        @Param("claimIDStr") claimIDStr: String
    ): Link

    @GET("/AppUploadCertificate/QualificationInfo")
    fun professionalCardInfo(
        @Param("claimIDStr") claimIDStr: String,
        @Param("type") type: Int?
    ): Link

    @POST("/AppUploadCertificate/UserLicenseEdit")
    fun drivingCardEdit(
        @Param("documentType") documentType: Int,
        @Param("claimIDStr") claimIDStr: String
    ): Link

    @GET("/AppUploadCertificate/ClaimRefuse")
    fun claimRefuse(@Param("type") type: Int): Link

    @GET("/AppUploadCertificate/ClaimAdd")
    fun claimAdd(@Param("type") type: Int): Link

    @GET("/AppUploadCertificate/DriverLicenseInfo")
    fun drivingCardInfo(
        @Param("claimIDStr") claimIDStr: String,
        @Param("type") type: Int?
    ): Link

    /**
     * hasPick and isAblePick declare the identical request: the same path, with the name under
     * IMUserName.
     */
    @GET("/AppUploadCertificate/IsAbleRemind")
    fun hasPick(@Param("IMUserName") name: String): Link

    @GET("/AppUploadCertificate/IsAbleRemind")
    fun isAblePick(@Param("IMUserName") name: String): Link

    /**
     * The argument named type is sent as the CertifyId value.
     */
    @GET("/AppUploadCertificate/DescribeFaceVerify")
    fun describeFaceVerify(@Param("CertifyId") type: String): Link

    @GET("/AppVehicle/VerifyRealNameAuthentication")
    fun verifyRealNameAuthentication(): Link

    /**
     * These three share their names with methods in ApiShip but call different paths, so the
     * interface used decides the endpoint.
     */
    @GET("/AppUploadCertificate/DriverCertification")
    fun identityDriverVerifyInfo(): Link

    @GET("/AppVehicle/FleetProgressViewData")
    fun identityMotorcadeVerifyInfo(): Link

    @GET("/AppVehicle/CarOwnerProgressViewData")
    fun identityOwnerVerifyInfo(): Link

    @GET("/AppUploadCertificate/CardInfoDelete")
    fun cardDelete(@Param("claimIDStr") claimIDStr: String): Link

    @GET("/AppUploadCertificate/CardInfoRestore")
    fun cardRestore(@Param("claimIDStr") claimIDStr: String): Link

    @GET("/AppUploadCertificate/CardInfoRemove")
    fun cardRemove(@Param("claimIDStr") claimIDStr: String): Link

    @JSON
    @POST("/AppUploadCertificate/CardInfoAdd")
    fun cardAdd(@Param("claimIDStr") claimIDStr: String): Link

    @GET("/AppUploadCertificate/OtherInfo")
    @Params("limit=10")
    fun getCardInfoOtherList(@Param("page") page: Int): Link

    /**
     * The history list adds a driverName filter next to the page.
     */
    @GET("/AppUploadCertificate/OtherInfoHistory")
    @Params("limit=10")
    fun getCardInfoOtherHistoryList(
        @Param("page") page: Int,
        @Param("driverName") driverName: String
    ): Link

    @GET("/AppUploadCertificate/MyInfo")
    fun getCardInfoMine(): Link

    @GET("/AppUploadCertificate/OtherWaterInfo")
    @Params("limit=10")
    fun getCard3InfoOtherList(@Param("page") page: Int): Link

    @GET("/AppUploadCertificate/MyWaterInfo")
    fun getCard3InfoMine(): Link

    /**
     * The three ship document uploads take id and actionType, the same pair that
     * ApiShip.uploadShipOwner uses.
     */
    @JSON
    @POST("/AppUploadCertificate/ShipBookUpload")
    fun shipBookUpload(
        @Param("id") id: String,
        @Param("actionType") actionType: String
    ): Link

    @JSON
    @POST("/AppUploadCertificate/ShipNationalityUpload")
    fun shipNationUpload(
        @Param("id") id: String,
        @Param("actionType") actionType: String
    ): Link

    @JSON
    @POST("/AppUploadCertificate/ShipTradingUpload")
    fun shipOperateUpload(
        @Param("id") id: String,
        @Param("actionType") actionType: String
    ): Link

}
