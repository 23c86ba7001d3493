/*
 * Checks that a QuickAdapter built by createAdapter binds each data item into its row, that a
 * header added through addHeaderView occupies the first row, and that the click listener reports
 * positions within the data, not within the rows. The list is laid out by hand with laidOut after
 * each data change, and child counts and texts are read only after that.
 */
package com.lorsator.mvp.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.mvp.ext_app.Ext_appKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickAdapterTest {

    /**
     * Measures and lays the list out at a fixed 720 by 1280 pixels with EXACTLY specs so the
     * LinearLayoutManager creates child views for the rows that fit. The assertions rely on every
     * row fitting.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void listIsBoundAndClicksGiveDataPositions() {
        Application app = RuntimeEnvironment.getApplication();
        QuickAdapter<String> adapter = Ext_appKt.createAdapter(com.ld.technology.station.R.layout.toast_letter, (view, holder, bean) -> {
            ((TextView) view).setText(bean);
            return Unit.INSTANCE;
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        List<Integer> clicked = new ArrayList<>();
        Ext_appKt.addOnItemClickListener(list, position -> {
            clicked.add(position);
            return Unit.INSTANCE;
        });
        adapter.setNewData(new ArrayList<>(Arrays.asList("A", "B", "C")));
        laidOut(list);
        assertEquals(3, list.getChildCount());
        assertEquals("B", ((TextView) list.getChildAt(1)).getText().toString());

        // a header takes the first row; item positions still count the data only
        TextView header = new TextView(app);
        Ext_appKt.addHeaderView(list, header);
        adapter.addData("D");
        laidOut(list);
        // Four data items plus the header give five children.
        assertEquals(5, list.getChildCount());
        // The header is wrapped: child 0 is a ViewGroup whose first child is the header view
        // itself.
        assertEquals(header, ((ViewGroup) list.getChildAt(0)).getChildAt(0));
        list.getChildAt(2).performClick();
        list.getChildAt(4).performClick();
        // Child 0 is the header, so child 2 is data item 1 (B) and child 4 is data item 3 (D). The
        // listener therefore gets 1 and 3, not the row indexes 2 and 4.
        assertEquals(Arrays.asList(1, 3), clicked);

        adapter.remove(0);
        laidOut(list);
        // After A is removed the header is still child 0, so child 1 now shows B, the new first
        // data item.
        assertEquals("B", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("B", "C", "D"), adapter.getData());
    }
}
