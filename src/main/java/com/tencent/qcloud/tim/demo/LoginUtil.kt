/*
 * Installs two app-wide hooks when init runs. The first is a login intercept that signs in to IM
 * with credentials cached in SpCache, retries once after 500 ms, and then either continues through
 * imOk or stops the caller's view. The second is a BaseIm model that forwards send and chat calls
 * to ImModel, turning a CarBean into a CustomCarMessage before it is sent. init has to run before
 * LoginManager or BaseIm rely on these hooks.
 */
package com.tencent.qcloud.tim.demo

import android.content.Context
import com.ld.library.bean.CarBean
import com.ld.library.bean.CustomCarMessage
import com.ld.library.util.BaseIm
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_java.delay
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.manager.LoginManager

object LoginUtil {
    fun init(){
        // The intercept gets the calling view, the isLogin flag and a continuation; every path
        // ends either in imOk or, when isLogin is true after two failures, in a cancelled loading
        // state and a toast.
        LoginManager.setLoginIntercept { baseView: BaseView, isLogin: Boolean, imOk: () -> Unit ->
            ImApp.login(
                SpCache.imUserName,
                SpCache.imUserSign,
                SpCache.imAppId,

                object : TUICallback() {
                    override fun onError(errorCode: Int, errorMessage: String?) {
                        LoeLogger.e("登录IM失败")
                        // 失败后延迟重试一次
                        delay(500) {
                            // The credentials are read again from SpCache at retry time, so any
                            // values changed during the delay are used.
                            ImApp.login(
                                SpCache.imUserName,
                                SpCache.imUserSign,
                                SpCache.imAppId,
                                object : TUICallback() {
                                    override fun onError(errorCode: Int, errorMessage: String?) {
                                        // When isLogin is true, a second failure stops the flow at
                                        // the view and imOk is not called; otherwise the flow goes
                                        // on through imOk even without an IM login.
                                        if(isLogin){
                                            baseView.cancelLoading()
                                            baseView.toast("登录IM失败")
                                        }else{
                                            imOk()
                                        }
                                    }
                                    override fun onSuccess() {
                                        // Push registration runs only after a successful login, on
                                        // the first attempt or the retry, and before imOk.
                                        ImApp.registerPushManually()
                                        imOk()
                                    }
                                }

                            )
                        }
                    }

                    override fun onSuccess() {
                        LoeLogger.d("登录IM成功")
                        ImApp.registerPushManually()
                        imOk()
                    }
                }
            )
        }

        BaseIm.init(
            object : BaseIm.IImModel{
                override fun sendMessage(id: String, message: Any, job: String) {
                    // A CarBean's id, plate number, plate colour and vehicle type are copied, type
                    // is set to 1 and a fixed share text is added; any other message is passed on
                    // unchanged.
                    if(message is CarBean){
                        val customCarMessage = CustomCarMessage()
                        customCarMessage.id = message.id
                        customCarMessage.plateNo = message.plateNo
                        customCarMessage.plateColor = message.plateColor
                        customCarMessage.vehicleTypeID = message.vehicleTypeID
                        customCarMessage.type = 1
                        customCarMessage.message = "好友向您分享了车辆"
                        ImModel.sendMessage(id,customCarMessage,job)
                    }else{
                        ImModel.sendMessage(id,message,job)
                    }
                }

                // Group sends use the same CarBean conversion as sendMessage, then go to
                // ImModel.sendGroupMessage.
                override fun sendGroupMessage(id: String, message: Any, job: String) {
                    if(message is CarBean){
                        val customCarMessage = CustomCarMessage()
                        customCarMessage.id = message.id
                        customCarMessage.plateNo = message.plateNo
                        customCarMessage.plateColor = message.plateColor
                        customCarMessage.vehicleTypeID = message.vehicleTypeID
                        customCarMessage.type = 1
                        customCarMessage.message = "好友向您分享了车辆"
                        ImModel.sendGroupMessage(id,customCarMessage,job)
                    }else{
                        ImModel.sendGroupMessage(id,message,job)
                    }
                }

                // Chat navigation passes its arguments through to ImModel with no changes.
                override fun toChat(context: Context, chatID: String, chatName: String, unRead: Int) {
                    ImModel.toChat(context, chatID, chatName,unRead)
                }

                override fun toGroupChat(context: Context, chatID: String, chatName: String, unRead: Int) {
                    ImModel.toGroupChat(context, chatID, chatName,unRead)
                }

            }
        )

    }
}
