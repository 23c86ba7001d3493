/*
 * Tests how a BaseActivity reacts to bus messages, using BusPage, which counts loadData calls and
 * records every string onBus receives. The router binds BusPage to the path "busPage", and the
 * test checks that updatePage and closePage act on that page by path or class while another path
 * leaves it alone.
 */
package com.lorsator.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.lorsator.mvp.util.BusMessageKt;
import com.lorsator.mvp.util.LoeRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityBusTest {

    public static class BusPage extends BaseActivity {
        int loads = 0;
        final List<String> messages = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate so that views created there use it.
            setTheme(com.ld.technology.station.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void loadData() {
            loads++;
        }

        @Override
        public void onBus(String msg) {
            messages.add(msg);
        }
    }

    @Test
    public void pageReloadsAndClosesOnMessagesForItsPath() {
        LoeRouter.INSTANCE.bind(BusPage.class, "busPage");
        BusPage page = Robolectric.buildActivity(BusPage.class).setup().get();

        BusMessageKt.updatePage("busPage");
        BusMessageKt.updatePage("otherPage");
        BusMessageKt.postBusMsg("tick");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the update for its own path reloads the page once; the recorded messages are
        // "updatePage" and the posted "tick", in that order.
        assertEquals(1, page.loads);
        assertEquals(Arrays.asList("updatePage", "tick"), page.messages);
        assertFalse(page.isFinishing());

        // Closing another path leaves the page open, while closing by its class finishes it.
        BusMessageKt.closePage("otherPage");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        BusMessageKt.closePage(BusPage.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
