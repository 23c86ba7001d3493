/*
 * Opens PickerTimeDialog on a test activity with a preset date and presses its OK button. The
 * callback must receive that same date as an XTime.
 */
package com.lorsator.picker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.lorsator.picker.util.XTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerTimeDialogTest {

    @Test
    public void okReturnsPickedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store its result, because locals captured by a
        // lambda must be effectively final.
        XTime[] picked = new XTime[1];
        PickerTimeDialog dialog = new PickerTimeDialog(activity, time -> picked[0] = time);
        dialog.setTime(new XTime("2031-01-02"));
        dialog.show();
        dialog.findViewById(R.id.pickerOk).performClick();
        assertEquals("2031-01-02", picked[0].formatStaticDate());
    }
}
