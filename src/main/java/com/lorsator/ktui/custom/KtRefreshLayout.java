package com.lorsator.ktui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Pull-to-refresh and paging around a list whose adapter is handed in with setAdapter.
 * A pull (or loadData(true)) asks for page 1 through onLoaData(true); a pull at the end asks
 * for the next page through onLoaData(false). setData puts a page into the adapter: a page of
 * size items (or more) lets the next page be asked for, a shorter one ends the paging.
 * A layout given only setOnRefresh reloads the whole list and has no paging.
 */
public class KtRefreshLayout extends SmartRefreshLayout {
    private int page = 1;
    private int size = 10;
    @Nullable
    private BaseQuickAdapter<?, ?> adapter;
    @Nullable
    private Function1<? super Boolean, Unit> onLoaData;
    @Nullable
    private Function0<Unit> onRefresh;

    public KtRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public KtRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
        setEnableLoadMore(false);
        setOnRefreshListener(layout -> loadData(true));
        setOnLoadMoreListener(layout -> loadData(false));
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Nullable
    public BaseQuickAdapter<?, ?> getAdapter() {
        return adapter;
    }

    public void setAdapter(@Nullable BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Nullable
    public Function1<? super Boolean, Unit> getOnLoaData() {
        return onLoaData;
    }

    /**
     * on(isRefresh): true asks for page 1, false for the page in getPage().
     */
    public void setOnLoaData(@Nullable Function1<? super Boolean, Unit> on) {
        this.onLoaData = on;
    }

    public void setOnRefresh(@Nullable Function0<Unit> on) {
        this.onRefresh = on;
    }

    public void loadData() {
        loadData(true);
    }

    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        if (onLoaData != null) {
            onLoaData.invoke(isRefresh);
        } else if (onRefresh != null) {
            onRefresh.invoke();
        }
    }

    public <T> void setData(@NonNull List<T> list) {
        setData(list, true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> void setData(@NonNull List<T> list, boolean isRefresh) {
        BaseQuickAdapter raw = adapter;
        if (raw != null) {
            if (isRefresh) {
                raw.setNewData(new java.util.ArrayList<>(list));
            } else {
                raw.addData(list);
            }
        }
        loadOk();
        if (onLoaData == null) {
            return;
        }
        page++;
        boolean full = list.size() >= size;
        setEnableLoadMore(full || !isRefresh);
        setNoMoreData(!full);
    }

    /**
     * The request came back: the refresh and load-more indicators stop.
     */
    public void loadOk() {
        finishRefresh();
        finishLoadMore();
    }

    /**
     * The request failed: the indicator stops and the page stays, so a retry asks for it again.
     */
    public void loadError(boolean isRefresh) {
        if (isRefresh) {
            finishRefresh(false);
        } else {
            finishLoadMore(false);
        }
    }
}
