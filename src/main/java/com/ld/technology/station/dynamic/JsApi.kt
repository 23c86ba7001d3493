/*
 * Exposes native features to JavaScript running in a web page: each @JavascriptInterface method
 * takes one argument, reads it with toString(), and often parses it as Json. WebView calls these
 * methods off the UI thread, so anything that touches views or starts screens is posted with
 * activity.runOnUiThread. Simple values such as the token, stored data and app info are returned
 * directly as strings. Methods that take a CompletionHandler pass it, with this JsApi, to a
 * Runnable class that does the work. setData and getData share SpCache entries whose keys are
 * prefixed with "web_".
 */
package com.ld.technology.station.dynamic

import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import cn.jzvd.LoeVideoPlayer
import com.ld.library.BaseApp
import com.ld.library.dialog.scalePhoto
import com.ld.library.dialog.scalePhotoList
import com.ld.library.selectlocation.MapGuideUtil
import com.ld.library.selectlocation.MapPositionActivity
import com.ld.library.util.IS_DEBUG
import com.ld.library.util.Url
import com.ld.library.util.VERSION_CODE
import com.ld.library.util.VERSION_NAME
import com.ld.technology.station.ui.MainActivity
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.camera.TakeVideoDialog
import com.lorsator.camera.VideoConfig
import com.lorsator.http.HttpFileUtil
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.util.LoeRouter
import com.lorsator.mvp.util.SystemToast
import com.lorsator.mvp.util.SystemUtil
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.BaseRouter
import com.tencent.qcloud.tuicore.ServiceInitializer
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.LoginManager
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity

/**
 * The activity is the host for every intent, dialog and UI-thread post made here.
 */
class JsApi(val activity: BaseActivity) {

    /**
     * The three dialogs are built lazily on first use and kept for the life of this object, and
     * internal so the Runnable classes can reuse them.
     */
    internal val cardPhotoDialog by lazy { TakePhotoDialog(activity as FragmentActivity) }
    internal val photoDialog by lazy { TakePhotoDialog(activity as FragmentActivity) }
    /**
     * 30 * 60 = 1800 seconds caps a recording at thirty minutes.
     */
    internal val videoDialog by lazy { TakeVideoDialog(activity as FragmentActivity).config(VideoConfig().setMaxSeconds(30 * 60)) }//准备视频选择框
    @JavascriptInterface
    fun getToken(o: Any): String {//获取userToken
        return SpCache.token
    }

    @JavascriptInterface
    fun gotoLogin(o: Any) {
        // Logout runs before the login screen opens, and clearTask drops every activity already in
        // the task.
        LoginManager.logout()
        activity.openIntent(LoginActivity::class).clearTask().start()
    }

    @JavascriptInterface
    fun openPage(o: Any) {//打开新页面
        activity.runOnUiThread {
            // The argument is a route string handed straight to openIntent.
            activity.openIntent(o.toString()).start()
        }
    }

    @JavascriptInterface
    fun closePage(o: Any) {//关闭当前页面
        var path = o.toString()
        activity.runOnUiThread {
            // An empty path closes only the host activity; otherwise the path is normalised
            // through Url(...).autoPath before closing.
            if (path.isEmpty()) activity.finish()
            else com.lorsator.mvp.util.closePage(Url(path).autoPath)
        }
    }

    @JavascriptInterface
    fun closeToPage(o: Any) {//关闭至指定页面（）
        var path = o.toString()
        activity.runOnUiThread {
            // An empty argument restarts at MainActivity with a cleared task.
            if (path.isEmpty()) activity.openIntent(MainActivity::class).clearTask().start()
            else {
                var start = false
                // The argument may list several routes separated by ";", and each is normalised
                // like closePage.
                val closes = path.split(";").map { Url(it).autoPath }
                // Walks BaseApp.activitys in order. The first activity whose path is in the list
                // is kept, and every activity after it is finished. For example, with [Main, A, B,
                // C] and "a;x" matching A, B and C close.
                BaseApp.activitys.forEach {
                    if (start) {
                        it.finish()
                    } else {
                        // BaseView subclasses report their own path, and other activities are
                        // looked up by class through LoeRouter.
                        if (closes.contains(if (it is BaseView) it.getPath() else LoeRouter.getPath(it.javaClass))) {
                            start = true
                        }
                    }
                }
                // When nothing matched, nothing was closed, so it falls back to MainActivity with
                // a cleared task.
                if (!start) activity.openIntent(MainActivity::class).clearTask().start()
            }
        }
    }

    @JavascriptInterface
    fun toChat(o: Any) {//打开聊天页面
        activity.runOnUiThread(ToChatRunnable(this, o))
    }

    @JavascriptInterface
    fun toGroupChat(o: Any) {
        activity.runOnUiThread {
            var json = Json(o.toString())
            // Expects JSON with "groupID" and "name".
            ImModel.toGroupChat(activity, json.gotString("groupID"), json.gotString("name"))
        }
    }


    @JavascriptInterface
    fun toFriendInfo(o: Any) {//打开好友信息页面
        activity.runOnUiThread {
            // The whole argument is used as the friend identifier.
            BaseRouter.toFriendsInfo(activity, o.toString())
        }
    }

    @JavascriptInterface
    fun setData(o: Any) {
        val j = Json(o.toString())
        // Each top-level key is stored separately, e.g. {"city":"x"} writes "x" under "web_city".
        j.keys().forEach { SpCache.putString("web_" + it, j.getString(it)) }
    }

    @JavascriptInterface
    fun getData(o: Any): String {
        return Json().apply {
            // Keys arrive comma-separated and are not trimmed, so "a,b" returns {"a":…,"b":…}
            // while "a, b" looks up "web_ b".
            o.toString().split(",").forEach {
                this.put(it, SpCache.getString("web_" + it))
            }
        }.toString().apply {
            LoeLogger.d("web_getData", this)
        }
    }

    @JavascriptInterface
    fun lookPhoto(o: Any) {//查看图片
        activity.runOnUiThread {
            activity.scalePhoto(o.toString())
        }
    }

    @JavascriptInterface
    fun lookPhotoList(o: Any) {//查看图片列表
        // The JSON is parsed on the calling thread, and only the dialog is posted; it needs
        // "index" and a string array "list".
        val json = Json(o.toString())
        activity.runOnUiThread {
            activity.scalePhotoList(json.gotInt("index"), json.gotArray("list").toList(String::class.java))
        }
    }

    @JavascriptInterface
    fun lookFile(o: Any) {//查看文件
        activity.runOnUiThread {
            LoeCamera.open(activity, o.toString())
        }
    }

    @JavascriptInterface
    fun sendMsg(o: Any) {//发送消息

        // SendMsgRunnable receives both the parsed object and the raw argument.
        val jsonData = Json(o.toString())
        activity.runOnUiThread(SendMsgRunnable(jsonData, o))
    }

    @JavascriptInterface
    fun callPhone(o: Any) {//打电话（）
        activity.runOnUiThread {
            SystemUtil.callPhone(activity, o.toString())
        }
    }

    @JavascriptInterface
    fun takePhoto(o: Any, handler: CompletionHandler<String>) {//拍摄或选择照片
        val json = Json(o.toString())
        // Reads "url", "typeID" and "selectType"; the handler goes to TakePhotoRunnable.
        activity.runOnUiThread(TakePhotoRunnable(this, json.gotString("url"), json.gotInt("typeID"), handler, json.gotInt("selectType")))
    }

    @JavascriptInterface
    fun lookVideo(o: Any) {//查看视频( )
        activity.runOnUiThread {
            var title = ""
            var url = o.toString()
            // If the name can't be taken from the URL, the error is logged and the title stays
            // empty.
            try {
                title = HttpFileUtil.getUrlNameExt(url)
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "${e}")
            }
            if (url.contains(":")) LoeVideoPlayer.play(activity, url, title, false)
            else LoeVideoPlayer.play(activity, "file://${url}", title, false)
        }
    }

    @JavascriptInterface
    fun takeVideo(o: Any, handler: CompletionHandler<String>) {//使用相机录制视频（）
        val json = Json(o.toString())
        // Uses the same three fields as takePhoto.
        activity.runOnUiThread(TakeVideoRunnable(this, json.gotString("url"), json.gotInt("typeID"), handler, json.gotInt("selectType")))
    }

    @JavascriptInterface
    fun takeCardPhoto(o: Any, handler: CompletionHandler<String>) {//拍摄卡片照片（）
        val json = Json(o.toString())
        // Card capture also carries sample text, a sample URL and a "sourceType" string.
        activity.runOnUiThread(TakeCardPhotoRunnable(this, json.gotString("url"), json.gotString("sampleText"), json.gotInt("typeID"), json.gotString("sourceType"), handler, json.gotString("sampleUrl")))
    }

    @JavascriptInterface
    fun takeFile(o: Any, handler: CompletionHandler<String>) {//使用手机选择文件（）
        val json = Json(o.toString())
        // "needPhoto" and "fileType" decide what TakeFileRunnable offers.
        activity.runOnUiThread(TakeFileRunnable(this, json.gotBoolean("needPhoto"), json.gotInt("typeID"), handler, json.gotString("fileType")))
    }

    @JavascriptInterface
    fun hideKeyboard(o: Any) {//隐藏键盘（）
        activity.runOnUiThread {
            activity.hideSoft()
        }
    }

    @JavascriptInterface
    fun appInfo(o: Any): String {//手机平台信息（）
        // Returns JSON indented by four spaces, where "release" is the inverse of IS_DEBUG and
        // "model" joins manufacturer and model with a space.
        return Json().put("version", VERSION_NAME).put("code", VERSION_CODE).put("release", !IS_DEBUG).put("platform", "android").put("model", Build.MANUFACTURER + " " + Build.MODEL).put("sysVersion", Build.VERSION.RELEASE).toString(4)
    }

    @JavascriptInterface
    fun userInfo(o: Any): String {//当前登录人信息（）
        // The stored user info string is returned unchanged.
        return SpCache.userInfoData
    }

    @JavascriptInterface
    fun setUserInfo(o: Any) {//修改用户信息（）
        activity.runOnUiThread(SetUserInfoRunnable(o))
    }

    @JavascriptInterface
    fun logNet(o: Any) {
        val json = Json(o.toString())
        // A missing "type" becomes "NON", and the type is upper-cased, so "get" gives the tag
        // "【WEB_GET】" followed by the URL.
        LoeLogger.net("【WEB_" + json.gotString("type", "NON").toUpperCase() + "】" + json.gotString("url"), json.gotString("params"), json.gotString("headers"), json.gotString("result"))
    }

    @JavascriptInterface
    fun toMapPosition(o: Any) {//去获取位置（）
        val json = Json(o.toString())
        activity.runOnUiThread {
            // For this exact stored phone number only a toast is shown, and the map screen does
            // not open.
            if (SpCache.phone == "13000000000")
                SystemToast.toast(ServiceInitializer.getAppContext(), "暂不支持该功能")
            else
                activity.openIntent(MapPositionActivity::class).putExtra("latitude", json.gotDouble("latitude")).putExtra("longitude", json.gotDouble("longitude")).putExtra("desc", json.gotString("desc")).start()
        }
    }

    @JavascriptInterface
    fun scanQr(o: Any, handler: CompletionHandler<String>) {//扫码（）
        // Scanning, address picking and face verification all report back through the handler
        // inside their runnables.
        activity.runOnUiThread(ScanQrRunnable(this, handler))
    }

    @JavascriptInterface
    fun takeAddress(o: Any, handler: CompletionHandler<String>) {//添加地址（）
        activity.runOnUiThread(TakeAddressRunnable(this, handler))
    }

    @JavascriptInterface
    fun agreementFaceVerify(o: Any, handler: CompletionHandler<String>) {
        activity.runOnUiThread(AgreementFaceVerifyRunnable(this, o, handler))
    }

    @JavascriptInterface
    fun copy(o: Any) {//复制内容到粘贴板
        activity.runOnUiThread {
            // The raw argument text is copied as is.
            SystemUtil.copyToClipboard(activity, o.toString())
        }
    }

    @JavascriptInterface
    fun location(o: Any, handler: CompletionHandler<String>) {//获取经纬度信息（）
        // The argument is ignored; only the handler goes to the runnable.
        activity.runOnUiThread(LocationRunnable(this, handler))
    }

    @JavascriptInterface
    fun playAudio(o: Any, handler: CompletionHandler<String>) {//播放音频（）
        activity.runOnUiThread(PlayAudioRunnable(this, o, handler))
    }

    @JavascriptInterface
    fun selectGroupMember(o: Any, handler: CompletionHandler<String>) {//根据群组id 选择群组人员（）
        val groupId = o.toString()
        // The whole argument is taken as the group id.
        activity.runOnUiThread(SelectGroupMemberRunnable(this, groupId, handler))
    }

    @JavascriptInterface
    fun selectWorker(o: Any, handler: CompletionHandler<String>) {//选择工人（）
        activity.runOnUiThread(SelectWorkerRunnable(this, o, handler))
    }

    @JavascriptInterface
    fun resetPermission(o: Any) {//权限复位（）
        // This method gives the page no handler, so nothing is reported back to it.
        activity.runOnUiThread(ResetPermissionRunnable(this, o))
    }

    @JavascriptInterface
    fun selectContacts(o: Any, handler: CompletionHandler<String>) {//通讯录人员选择（）
        activity.runOnUiThread(SelectContactsRunnable(this, o, handler))
    }

    @JavascriptInterface
    fun navigation(o: Any) {//跳转至导航（）
        activity.runOnUiThread {
            val json = Json(o.toString())
            // Unlike toMapPosition, the coordinates are read as strings here.
            MapGuideUtil.gotoGuide(activity, json.gotString("latitude"), json.gotString("longitude"))
        }
    }

    @JavascriptInterface
    fun startLocationService(o: Any, handler: CompletionHandler<String>) {//启动定位服务（）
        // The raw argument and handler go to StartLocationRunnable.
        activity.runOnUiThread(StartLocationRunnable(this, o, handler))
    }


    @JavascriptInterface
    fun pay(o: Any, handler: CompletionHandler<String>) {//支付
        // Payment details stay in the raw argument, which PayRunnable reads.
        activity.runOnUiThread(PayRunnable(this, o, handler))
    }

    @JavascriptInterface
    fun testVerify(o: Any, handler: CompletionHandler<String>) {
        // The argument is ignored; only the handler is passed on.
        activity.runOnUiThread(TestVerifyRunnable(this, handler))
    }


}
