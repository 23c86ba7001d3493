package com.lorsator.mvp;

import android.app.Activity;

import com.lorsator.mvp.ext_app.LoeIntent;
import com.lorsator.mvp.ext_app.LoeIntentKtKt;
import com.lorsator.mvp.initer.BaseLoading;
import com.lorsator.mvp.initer.BaseToast;
import com.lorsator.mvp.util.LoeRouter;

import kotlin.reflect.KClass;

/**
 * What every page (Activity, Fragment, dialog) offers: its host activity, toast and loading, its bus path and the
 * lifecycle hooks pages override. Java, so callers may write both root and getRoot().
 */
public interface BaseView {
    Activity getRoot();

    BaseToast getToast();

    BaseLoading getLoading();

    default BaseView getBase() {
        return this;
    }

    /** The router path of this page class: bus messages are addressed by it. */
    default String getPath() {
        return LoeRouter.INSTANCE.getPath(getClass());
    }

    default void toast(CharSequence msg) {
        getToast().show(msg == null ? null : msg.toString());
    }

    default void showLoading() {
        showLoading("");
    }

    default void showLoading(String msg) {
        getLoading().show(msg);
    }

    default void cancelLoading() {
        getLoading().cancel();
    }

    /** Opens a page (an Activity or a Fragment class, or a route or web address) from the host activity. */
    default LoeIntent openIntent(Class<?> cls) {
        return LoeIntentKtKt.openIntent(getRoot(), cls);
    }

    default LoeIntent openIntent(KClass<?> kCls) {
        return LoeIntentKtKt.openIntent(getRoot(), kCls);
    }

    default LoeIntent openIntent(String url) {
        return LoeIntentKtKt.openIntent(getRoot(), url);
    }

    default void loadData() {
    }

    default void initView() {
    }

    default void initEvent() {
    }

    default void initData() {
    }

    default void onBus(String msg) {
    }
}
