/*
 * Declares the company settle-in endpoints under /AppCompany, each returning a Link built from its
 * annotations. Callers use the apiCompany instance.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.ParamFile
import com.lorsator.http.annotation.Path

interface ApiCompany {

    @GET("/AppCompany/CompanyTypeList")
    fun companyTypeList(): Link

    @JSON
    @POST("/AppCompany/CompanySettlein")
    fun settle2Company(@Param("id") id: String, @Param("signContractType") signContractType: Int): Link

    /**
     * Same shape as settle2Company. Only the path differs.
     */
    @JSON
    @POST("/AppCompany/IndividualSettlein")
    fun settle2Personal(@Param("id") id: String, @Param("signContractType") signContractType: Int): Link

    @GET("/AppCompany/SettleinStatus/{id}")
    fun settleStatus(@Path("id") id: String): Link

    @GET("/AppCompany/SettleinCompanyList")
    fun settledCompanyList(): Link

    @GET("/AppCompany/YzmCode")
    @JSON
    fun yzmCode(@Param("mobilePhone") phone: String, @Param("signContractType") type: Int): Link

    @POST("/AppCompany/UploadMaterial")
    fun uploadMaterial(@Param("type") type: Int,@ParamFile("file") path: String): Link

}
