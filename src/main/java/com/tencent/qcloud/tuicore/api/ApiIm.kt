/*
 * Declares the instant-messaging endpoints of the backend as one interface: friends and contacts,
 * group chats, bulk messages, system messages, and truck-owner and fleet membership. Each method
 * maps to a server path and returns a Link built from its annotations rather than parsed data.
 * initApi in ApiKt turns the interface into the shared apiIm instance with LoeHttp.create, and it
 * builds a new instance each time the environment listener picks a base URL.
 */
package com.tencent.qcloud.tuicore.api

import com.lorsator.http.Link
import com.lorsator.http.annotation.GET
import com.lorsator.http.annotation.JSON
import com.lorsator.http.annotation.POST
import com.lorsator.http.annotation.Param
import com.lorsator.http.annotation.Params

import org.json.JSONArray

interface ApiIm {

    /**
     * 用户列表
     */
    @POST("/AppChat/OrgUsers")
    fun orgList(): Link

    /**
     * 通讯录列表
     */
    @GET("/AppChat/CurrentAddressBook")
    fun departmentList(@Param("groupID") groupID: String): Link

    /**
     * 好友列表
     */
    @POST("/AppChat/MyFriends")
    fun friendsList(): Link

    /**
     * 好友信息
     */
    @GET("/AppChat/FriendInfo")
    fun friendInfo(@Param("ImUsername") ImUsername: String): Link

    /**
     * 编辑备注
     */
    @JSON
    @POST("/AppChat/FriendsUpdateRemark")
    fun remarkEdit(
            @Param("ImUsername") ImUsername: String,
            @Param("remark") remark: String
    ): Link

    /**
     * 邀请好友
     * @param mobile 手机号
     */
    @GET("/AppChat/InviteFirend")
    fun inviteFriend(
            @Param("mobile") mobile: String
    ): Link

    /**
     * 搜索好友
     * @param searchPars 搜索内容
     */
    @GET("/AppChat/AddSearchFriends")
    fun searchAddFriend(
            @Param("searchPars") searchPars: String
    ): Link

    /**
     * 筛选好友
     */
    @GET("/AppChat/ShareFriends")
    fun selectFriendsList(
            @Param("searchPars") searchPars: String,
            @Param("groupID") groupID: String = ""
    ): Link

    /**
     * 筛选群
     */
    @GET("/AppChat/SearchGroupList")
    fun selectGroupList(
            @Param("searchPars") searchPars: String
    ): Link

    /**
     * 删除好友
     */
    @GET("/AppChat/FriendDelete")
    fun deleteFriend(
            @Param("ImUsername") ImUsername: String
    ): Link

    /**
     * 群聊列表
     */
    @GET("/AppChat/GroupList")
    fun groupList(): Link

    /**
     * 最近联系人
     */
    @GET("/AppChat/RecentcontactList")
    fun recentLinkList(): Link

    /**
     * 搜索好友
     */
    @GET("/AppChat/SearchFriends")
    fun searchFriend(
            @Param("searchPars") searchPars: String
    ): Link

    /**
     * 新的好友列表
     */
    @GET("/AppChat/NewContacts")
    @Params("limit=10")
    fun newFriendsList(
            @Param("page") page: Int
    ): Link

    /**
     * 添加好友
     * @param ImUsername 腾讯用户名
     * @param remark 备注
     * @param addWording 验证消息
     */
    @JSON
    @POST("/AppChat/AddFriends")
    @Params("AddSource=Android")
    fun addFriend(
            @Param("ImUsername") ImUsername: String,
            @Param("remark") remark: String,
            @Param("addWording") addWording: String): Link

    /**
     * 强制添加好友
     * @param ImUsername 腾讯用户名
     */
    @GET("/AppChat/ForceAddFriends")
    @Params("AddSource=Android")
    fun forceAddFriend(
            @Param("ImUsername") ImUsername: String
    ): Link

    /**
     * 创建群聊
     * @param lImUserName
     */
    @JSON
    @POST("/AppChat/CreateWorkGroup")
    fun createGroup(
            @Param("lImUserName") lImUserName: JSONArray
    ): Link


    /*----------------------------------群聊接口----------------------------------*/
    /**
     * 修改群名称
     * @param groupID 群id
     * @param name 名称
     */
    @JSON
    @POST("/AppChat/EditGroupName")
    fun editGroupName(
            @Param("groupID") groupID: String,
            @Param("name") name: String
    ): Link

    /**
     * 群删除
     * @param groupID 群id
     */
    @GET("/AppChat/DestroyGroup")
    fun destroyGroup(
            @Param("groupID") groupID: String
    ): Link

    /**
     * 群事项
     * @param groupID 群id
     */
    @GET("/AppChat/GroupNeedDealt")
    fun groupMatter(
            @Param("groupID") groupID: String
    ): Link

    /**
     * 群事项
     * @param groupID 群id
     * @param type 类型
     */
    @GET("/AppChat/GroupNeedDealtList")
    fun groupMatterList(
            @Param("groupID") groupID: String,
            @Param("type") type: Int
    ): Link

    /**
     * 群成员添加
     * @param groupID 群id
     * @param lImUserName
     */
    @JSON
    @POST("/AppChat/AddGroupMember")
    fun groupMemberAdd(
            @Param("groupID") groupID: String,
            @Param("lImUserName") lImUserName: JSONArray
    ): Link

    /**
     * 群成员删除
     * @param groupID 群id
     * @param lImUserName
     */
    @JSON
    @POST("/AppChat/DelGroupMember")
    fun groupMemberSub(
            @Param("groupID") groupID: String,
            @Param("lImUserName") lImUserName: JSONArray
    ): Link


    /*----------------------------------群发接口----------------------------------*/
    /**
     * 群发消息
     */
    @JSON
    @POST("/AppChat/SendMultipleCustomMsg")
    @Params("AddSource=Android")
    fun sendMultiMsg(
            @Param("lToAccount") lToAccount: JSONArray,
            @Param("msgBody") msgBody: String): Link


    /*----------------------------------系统接口----------------------------------*/
    /**
     * 系统消息对话框
     */
    @GET("/AppChat/SystemMessageGroup")
    fun systemMessageMenu(): Link

    /**
     * 系统消息列表
     * @param page 页码
     * @param groupID 类型
     */
    @GET("/AppChat/SystemMessage")
    @Params("limit=15")
    fun systemMessageList(
            @Param("page") page: Int,
            @Param("groupID") groupID: String): Link

    /**
     * 系统消息已读
     * @param messageID 消息id
     */
    @GET("/AppChat/SetRead")
    fun readSystemMessage(
            @Param("messageID") messageID: String): Link

    /*----------------------------------货车----------------------------------*/
    /**
     * 绑定车主身份 搜索身份
     */
    @GET("/AppChat/CarOwnerCertification")
    fun carOwnerSearch(
            @Param("phone") phone: String,
            @Param("vehicleID") vehicleID: String
    ): Link

    /**
     * This is the send step after the carOwnerSearch lookup, made as a JSON POST. It sends the
     * number under the key mobile, while carOwnerSearch sends it under phone, so each key has to
     * match its own endpoint. searchMotorcade and joinMotorcade follow the same lookup-then-send
     * pattern, and both use the keys mobile and vehicleBindingID.
     */
    @JSON
    @POST("/AppChat/CarOwnerCertificationSendMsg")
    fun sendCarOwner(@Param("mobile") mobile: String, @Param("vehicleID") vehicleID: String): Link

    /**
     * 申请成为车队成员
     */
    @GET("/AppChat/ApplyJoinTeam")
    fun searchMotorcade(
            @Param("mobile") mobile: String,
            @Param("vehicleBindingID") vehicleBindingID: String
    ): Link

    /**
     * 申请成为车队成员  请求发送
     */
    @JSON
    @POST("/AppChat/ApplyJoinTeamSendMsg")
    fun joinMotorcade(
            @Param("mobile") mobile: String,
            @Param("vehicleBindingID") vehicleBindingID: String
    ): Link

    /**
     * 邀请成为车队成员
     */
    @JSON
    @POST("/AppChat/InvitationJoinTeamSendMsg")
    fun inviteJoinMotorcade(
            @Param("vehicleID") vehicleID: String
    ): Link
}
