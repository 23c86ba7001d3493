/*
 * Robolectric test, pinned to SDK 35, that checks route names resolve to pages. It looks up
 * "bankcard" directly through LoeRouter. It also builds Intents with openIntent from routes that
 * carry a query, and asserts each Intent's target component and the extras taken from the query.
 */
package com.ld.item_bankcard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.ld.item_bankcard.ui.BankcardActivity;
import com.ld.item_bankcard.ui.BankcardInfoActivity;
import com.ld.item_oil.ui.oilcard.OilCardInfoActivity;
import com.lorsator.mvp.ext_app.LoeIntentKtKt;
import com.lorsator.mvp.util.LoeRouter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BankcardRouteTest {

    @Test
    public void bankcardAndOilRoutesOpenTheirPages() {
        // App.onCreate has registered the six route tables
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(BankcardActivity.class, LoeRouter.INSTANCE.getClass("bankcard"));
        // The query part id=7 becomes a string extra "7", not an int.
        Intent info = LoeIntentKtKt.openIntent(app, "bankcardInfo?id=7");
        assertEquals(BankcardInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("7", info.getStringExtra("id"));
        // A route whose page is in the com.ld.item_oil package resolves through the same registry
        // as the bank card routes.
        Intent oil = LoeIntentKtKt.openIntent(app, "oilCardInfo?id=3");
        assertEquals(OilCardInfoActivity.class.getName(), oil.getComponent().getClassName());
    }
}
