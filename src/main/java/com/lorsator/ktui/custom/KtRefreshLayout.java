package com.lorsator.ktui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorsator.ktui.util.KtColor;
import com.lorsator.ktui.util.KtLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Pull-to-refresh and paging around the list inside it, whose adapter is handed in with
 * setAdapter. A pull (or loadData(true)) asks for page 1 through onLoaData(true); reaching the
 * end of the list asks for the page in getPage() through onLoaData(false). setData puts a page
 * into the adapter: a page of size items lets the next one be asked for, a shorter page ends
 * the paging. A layout given only setOnRefresh reloads the whole list and has no paging.
 */
public class KtRefreshLayout extends SwipeRefreshLayout {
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
        setColorSchemeColors(KtColor.INSTANCE.getMain());
        setOnRefreshListener(() -> loadData(true));
    }

    /**
     * colors[0] is the background of the pull indicator, colors[1] its arrow.
     */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) setProgressBackgroundColorSchemeColor(colors[0]);
        if (colors.length > 1) setColorSchemeColors(colors[1]);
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
        if (adapter != null) {
            adapter.setLoadMoreView(new KtLoadMoreView());
        }
        bindLoadMore();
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
        bindLoadMore();
    }

    public void setOnRefresh(@Nullable Function0<Unit> on) {
        this.onRefresh = on;
    }

    private void bindLoadMore() {
        if (adapter != null && onLoaData != null) {
            adapter.setOnLoadMoreListener(() -> loadData(false), findList());
            adapter.setEnableLoadMore(false);
        }
    }

    @Nullable
    private RecyclerView findList() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
        }
        return null;
    }

    public void loadData() {
        loadData(true);
    }

    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            setRefreshing(true);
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
        loadOk();
        if (raw == null) {
            return;
        }
        if (isRefresh) {
            raw.setNewData(new ArrayList<>(list));
        } else {
            raw.addData(list);
        }
        if (onLoaData == null) {
            return;
        }
        page++;
        if (list.size() >= size) {
            raw.setEnableLoadMore(true);
            raw.loadMoreComplete();
        } else {
            raw.loadMoreEnd(isRefresh);
        }
    }

    /**
     * The request came back: the pull indicator stops.
     */
    public void loadOk() {
        setRefreshing(false);
    }

    /**
     * The request failed: the indicator stops and the page stays, so a retry asks for it again.
     */
    public void loadError(boolean isRefresh) {
        setRefreshing(false);
        if (!isRefresh && adapter != null) {
            adapter.loadMoreFail();
        }
    }
}
