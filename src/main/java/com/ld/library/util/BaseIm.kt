/*
 * Holds one IImModel registered through init and forwards every send and chat-opening call to it;
 * before init each call does nothing because of the safe call.
 */
package com.ld.library.util

import android.content.Context

object BaseIm {
    private var iImModel: IImModel? = null

    fun init(iImModel: IImModel) {
        this.iImModel = iImModel
    }

    /**
     * The defaults for job, chatName and unRead live here, as the interface methods declare none.
     */
    fun sendMessage(id: String,message: Any,job: String = "发送") {
        iImModel?.sendMessage(id, message, job)
    }

    fun sendGroupMessage(id: String,message: Any,job: String = "发送") {
        iImModel?.sendGroupMessage(id, message, job)
    }

    fun toChat(context: Context,chatID: String,chatName: String = "",unRead: Int = 0) {
        iImModel?.toChat(context, chatID, chatName, unRead)
    }

    fun toGroupChat(context: Context,chatID: String,chatName: String = "",unRead: Int = 0) {
        iImModel?.toGroupChat(context, chatID, chatName, unRead)
    }

    interface IImModel {
        fun sendMessage(id: String,message: Any,job: String)
        fun sendGroupMessage(id: String,message: Any,job: String)
        fun toChat(context: Context,chatID: String,chatName: String,unRead: Int)
        fun toGroupChat(context: Context,chatID: String,chatName: String,unRead: Int)
    }
}
