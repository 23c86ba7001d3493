/*
 * Declares the bank-card endpoints under /AppBank. Each method returns a Link described by its
 * annotations, with {id} filled from the @Path argument and @Param values sent under their
 * annotated names. Callers reach it through the apiBankcard instance.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.Params
import com.lorsator.http.annotation.Path

interface ApiBankcard {

    @GET("/AppBank/BankCardList")
    @Params("limit=10")
    fun bankcardList(@Param("type") type: Int, @Param("page") page: Int): Link

    @JSON
    @POST("/AppBank/BankCardInsert")
    fun addBankcard(@Param("actionType") actionType: String, @Param("type") type: Int): Link

    @GET("/AppBank/BankInfoFill/{id}")
    fun bankcardInfo(@Path("id") id: String): Link

    @GET("/AppBank/BankClaimAgain/{id}")
    fun bankcardRepost(@Path("id") id: String): Link

    @GET("/AppBank/BankMessage")
    fun bankcardInfoByNumber(@Param("bankNum") bankNum: String): Link

    @GET("/AppBank/BankCardDel/{id}")
    fun deleteBankcard(@Path("id") id: String): Link

    @GET("/AppBank/SetBankDefault/{id}")
    fun setDefaultBankcard(@Path("id") id: String): Link

    /**
     * type is a String here, while the other endpoints in this interface take it as an Int.
     */
    @GET("/AppBank/BankClaimPeople/{id}")
    fun claimBankcard(@Path("id") id: String, @Param("type") type: String): Link

    /**
     * Unlike bankcardList, this paged list is a JSON-marked POST keyed by vehicle and account
     * number.
     */
    @JSON
    @POST("/AppBank/ChooseVehicleBankList")
    @Params("limit=10")
    fun carBankcardList(
        @Param("vehicleID") vehicleID: String,
        @Param("accountNumber") accountNumber: String,
        @Param("page") page: Int
    ): Link

    /**
     * Sends the vehicle id, bank id and type as parameters of a GET.
     */
    @GET("/AppBank/BankCardChoose")
    fun setDefaultCarBankcard(@Param("vehicleID") vehicleID: String,@Param("bankID") bankID: String,@Param("type") type: Int): Link
}
