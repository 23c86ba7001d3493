/*
 * Robolectric tests of the serve page. serve() seeds a verified road carrier, logs in, opens the
 * serve route and waits until the refresh ends. The tests check that StandInServer's banner and
 * service groups appear, that an empty group does not, and that tapping an item or the banner
 * starts a page carrying that entry's link as its url extra. One phone number gets no data at all.
 */
package com.ld.technology.station.ui.item21_serve;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item6_mine.setting.FeedbackActivity;
import com.lorsator.ktui.KtUi;
import com.lorsator.ktui.custom.KtRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Serve: the stand-in's banner and service groups; a tap opens the item's link. */
@RunWith(RobolectricTestRunner.class)
public class ServeJobsTest {

    /** The serve page of a logged-in road carrier, once the stand-in answered. */
    private static Activity serve(String phone) throws Exception {
        agreed();
        StandInServer.user(phone).put("isVerify", true).put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        Activity page = open(loginByCode(phone), "serve");
        KtRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        return page;
    }

    @Test
    public void theBannerAndServicesShowAndATapOpensTheirLinks() throws Exception {
        Activity page = serve("13901920051");
        assertNotNull(withText(page, "车后服务"));
        assertNotNull(withText(page, "告诉我们您的建议"));
        // A group with no items is not rendered.
        assertNull(withText(page.getWindow().getDecorView(), "空分组"));

        tap(page, "意见反馈");
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(page, "保险服务");
        // An item with a web link starts a page that gets the link as its url extra.
        Intent web = nextStarted();
        assertEquals("https://www.example.com/serve/insure.html", web.getStringExtra("url"));

        View banner = page.findViewById(KtUi.INSTANCE.getId("banner"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((View) banner.findViewById(KtUi.INSTANCE.getId("image")).getParent()).performClick();
        idle(100);
        assertEquals("https://www.example.com/serve/oil.html", nextStarted().getStringExtra("url"));
    }

    @Test
    public void phone13800000000GetsAnEmptyPage() throws Exception {
        Activity page = serve("13800000000");
        // For this phone the adapter holds no data, so no group title appears.
        assertEquals(0, ((BaseQuickAdapter<?, ?>) ((KtRefreshLayout) page.findViewById(R.id.refreshLayout)).getAdapter()).getData().size());
        assertNull(withText(page.getWindow().getDecorView(), "车后服务"));
    }
}
