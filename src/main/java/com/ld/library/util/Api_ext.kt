/*
 * Extension functions on Link that register an error handler and a result handler on the same
 * request and return the Link for chaining. Each one ties the request to a BaseView: it may show a
 * loading indicator first, and the handlers cancel it, toast on failure and hand the NetBean to
 * the caller's lambda. okSuccess and okRefreshSuccess pass on only beans whose success flag is
 * set, while ok passes on every bean; the refresh variant also reports the outcome to a
 * KtRefreshLayout.
 */
package com.ld.library.util

import com.lorsator.http.Link
import com.lorsator.http.NetBean
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.http.callback.HttpStringCallBack
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_java.delay

var BASE_URL = ""
var SHARE_URL = ""
var WEB_URL = ""


fun Link.okSuccess(
    baseView: BaseView? = null,
    isErrorFinish: Boolean = false,
    loadingMsg: String? = "",
    noCancelLoading: Boolean = false,
    onSuccess: (NetBean) -> Unit
): Link {
    // Loading shows only when both a message and a view are given; the default empty message
    // counts, so only a null message suppresses it.
    if (loadingMsg != null && baseView != null) {
        minDuration(500)
        baseView.showLoading(loadingMsg)
    }
    error(object : HttpStringCallBack() {
        override fun logic(s: String?) {
            baseView?.run {
                cancelLoading()
                toast(NET_ERROR)
                // With isErrorFinish, the host's root is finished after DELAY_TIME / 2, that is
                // 500.
                if (isErrorFinish)
                    delay(DELAY_TIME / 2) {
                        root.finish()
                    }
            }
        }
    }).ok(object : HttpCallBack() {
        override fun result(bean: NetBean) {
            if (bean.success) {
                // With noCancelLoading the indicator stays up on success, so onSuccess or later
                // code must cancel it.
                if (!noCancelLoading) baseView?.cancelLoading()
                onSuccess(bean)
            } else {
                baseView?.cancelLoading()
                baseView?.toast(bean.msg)
                if (isErrorFinish)
                    delay(DELAY_TIME / 2) {
                        baseView?.root?.finish()
                    }
            }
        }
    })
    return this
}

fun Link.okRefreshSuccess(
    baseView: BaseView?,
    refreshLayout: KtRefreshLayout,
    isRefresh: Boolean = true,
    onSuccess: (NetBean) -> Unit
): Link {
    // No loading is shown here, yet both paths cancel it; a network error and an unsuccessful bean
    // both call loadError with isRefresh, and only success calls loadOk before onSuccess.
    error(object : HttpStringCallBack() {
        override fun logic(s: String?) {
            baseView?.cancelLoading()
            refreshLayout.loadError(isRefresh)
            baseView?.toast(NET_ERROR)
        }
    }).ok(object : HttpCallBack() {
        override fun result(bean: NetBean) {
            baseView?.cancelLoading()
            if (bean.success) {
                refreshLayout.loadOk()
                onSuccess(bean)
            } else {
                refreshLayout.loadError(isRefresh)
                baseView?.toast(bean.msg)
            }
        }
    })
    return this
}

fun Link.ok(
    baseView: BaseView?,
    isErrorFinish: Boolean = false,
    loadingMsg: String? = "",
    onOk: (NetBean) -> Unit
): Link {
    // Unlike okSuccess, minDuration is set for any non-null message even with a null view, where
    // the safe call skips showing.
    if (loadingMsg != null) {
        minDuration(500)
        baseView?.showLoading(loadingMsg)
    }
    error(object : HttpStringCallBack() {
        override fun logic(s: String?) {
            baseView?.cancelLoading()
            baseView?.toast(NET_ERROR)
            if (isErrorFinish)
                delay(DELAY_TIME / 2) {
                    baseView?.root?.finish()
                }
        }
    }).ok(object : HttpCallBack() {
        // onOk gets the bean whatever its success flag, so the caller must check it and show any
        // message itself.
        override fun result(bean: NetBean) {
            baseView?.cancelLoading()
            onOk(bean)
        }
    })
    return this
}
