/*
 * Tests several ktui views on a plain Activity: the radio form view and its builder, bound text, a
 * list's layout direction, the DSL linear layout, a decimal limit on an edit text, and which
 * string an image view shows. Sizes are checked in pixels through dp, which converts as the views
 * are expected to.
 */
package com.lorsator.ktui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorsator.ktui.custom.KtFlexLayout;
import com.lorsator.ktui.custom.KtFormRadioView;
import com.lorsator.ktui.custom.UiFormRadioView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KtUiTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel; at density 1.5, dp(15) is 22.5 + 0.5
     * = 23.
     */
    private static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    @Test
    public void radioViewBuildsItsDslTree() {
        KtFormRadioView radio = new KtFormRadioView(activity);
        radio.setData(Arrays.asList("Road", "Water"), Arrays.asList("1", "2"));

        KtFlexLayout radios = radio.findViewById(R.id.viewRadios);
        // One option view is made per name, in the given order.
        assertEquals(2, radios.getChildCount());
        KtTextView second = (KtTextView) radios.getChildAt(1);
        assertEquals("Water", second.getText().toString());
        assertEquals(dp(40), second.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, second.getLayoutParams().width);
        assertEquals(dp(15), second.getPaddingLeft());
        assertEquals(dp(5), radios.getPaddingTop());

        second.performClick();
        // Codes line up with names by index, so clicking "Water" selects "2".
        assertEquals("2", radio.getCode());

        // the builder's names and codes make the options of the row it builds
        UiFormRadioView ui = new UiFormRadioView(null);
        ui.setNames("Road,Water");
        ui.setCodes("1,2");
        KtFlexLayout built = ui.createView(activity, null).findViewById(R.id.viewRadios);
        assertEquals(2, built.getChildCount());
        assertEquals("Water", ((KtTextView) built.getChildAt(1)).getText().toString());
    }

    @Test
    public void boundTextAndListAttributesReadTheirOwnKeys() {
        KtTextView text = new KtTextView(activity);
        // Each {key} is filled from the value set under that key; count is never set, so its place
        // stays empty and only "张三：" shows.
        text.setBindText("{name}：{count}");
        text.set("name", "张三");
        assertEquals("张三：", text.getText().toString());
        assertEquals("张三", text.get("name"));

        // a list that fades when pressed still lists its rows in order
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.kt_isAlphaClick, "true").build();
        KtRecyclerView list = new KtRecyclerView(activity, attrs);
        assertFalse(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
    }

    @Test
    public void linearLayoutStacksItsChildrenUnlessToldOtherwise() {
        UiLinearLayout ui = UiKt.ui_LinearLayout(this, null, group -> {
            UiKt.ui_Text(group, null, text -> { text.setText("Road"); return null; });
            UiKt.ui_Text(group, null, text -> { text.setText("Water"); return null; });
            return null;
        });
        KtLinearLayout column = ui.createView(activity, null);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the layout takes the size its
        // children want; layout then places them at that size, and the checks require a visible
        // first child with the second starting at or below its bottom.
        column.measure(0, 0);
        column.layout(0, 0, column.getMeasuredWidth(), column.getMeasuredHeight());
        assertTrue(column.getChildAt(0).getWidth() > 0);
        assertTrue(column.getChildAt(1).getTop() >= column.getChildAt(0).getBottom());

        // The orientation is read when a view is created, so a view built after this call is
        // horizontal.
        ui.setOrientation(LinearLayout.HORIZONTAL);
        assertEquals(LinearLayout.HORIZONTAL, ui.createView(activity, null).getOrientation());
    }

    @Test
    public void decimalLimitRefusesAThirdDecimal() {
        KtEditText edit = new KtEditText(activity);
        // With a limit of 2, appending "4" to "12.3" is kept, while a fifth character "5" that
        // would make a third decimal is refused and the text stays "12.34".
        edit.setLimitDecimal(2);
        edit.setText("12.3");
        edit.getText().append("4");
        assertEquals("12.34", edit.getText().toString());
        edit.getText().append("5");
        assertEquals("12.34", edit.getText().toString());
    }

    @Test
    public void imageShowsThePathWhenSetElseTheUrl() {
        KtImageView image = new KtImageView(activity);
        // The shown string follows the latest setSrcUrl, while getUrlString keeps the earlier http
        // address after a file address is set.
        Ext_imageKt.setSrcUrl(image, "http://localhost/a.png", null);
        assertEquals("http://localhost/a.png", image.getDisplayString());
        Ext_imageKt.setSrcUrl(image, "file:///sdcard/b.png", null);
        assertEquals("file:///sdcard/b.png", image.getDisplayString());
        assertTrue(image.getUrlString().startsWith("http"));
    }
}
