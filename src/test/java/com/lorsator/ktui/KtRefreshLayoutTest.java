/*
 * A single test pages a KtRefreshLayout that holds a RecyclerView and a BaseQuickAdapter whose
 * rows are never bound, and records the page number each time the layout asks for data. It shows
 * that a refresh asks for page 1, that setting ten rows leads to a request for page 2, and that
 * appending three more rows leads to no further request.
 */
package com.lorsator.ktui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsator.ktui.custom.KtRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KtRefreshLayoutTest {

    @Test
    public void pagesUntilAShortPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KtRefreshLayout refresh = new KtRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        refresh.addView(list);
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.kt_item_ui_v) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
            }
        };
        list.setAdapter(adapter);
        refresh.setAdapter(adapter);
        List<Integer> asked = new ArrayList<>();
        // The callback reads getPage when it runs, so asked records the page the layout has
        // reached at each request.
        refresh.setOnLoaData(isRefresh -> {
            asked.add(refresh.getPage());
            return Unit.INSTANCE;
        });
        activity.setContentView(refresh);

        refresh.loadData(true);
        assertEquals(Collections.singletonList(1), asked);

        refresh.setData(Collections.nCopies(10, "row"), true);
        // Idling lets the request posted after the first page run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, asked.size());
        assertEquals(2, (int) asked.get(1));

        refresh.setData(Collections.nCopies(3, "row"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, asked.size());
        // 10 + 3 = 13: setData with false appends to the rows rather than replacing them.
        assertEquals(13, adapter.getData().size());
    }
}
