package com.ld.item_bankcard;

import static org.junit.Assert.assertEquals;

import com.ld.item_bankcard.ui.BankcardInfoActivity;
import com.ld.item_oil.ui.oil1.OilPayActivity;
import com.ld.technology.station.App;
import com.lorsator.mvp.util.LoeRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BuildRouterTest {

    @Test
    public void appRegistersModuleRoutes() {
        assertEquals(BankcardInfoActivity.class, LoeRouter.INSTANCE.getClass("bankcardInfo"));
        assertEquals("bankcardInfo", LoeRouter.INSTANCE.getPath(BankcardInfoActivity.class));
        assertEquals(OilPayActivity.class, LoeRouter.INSTANCE.getClass("oilPay"));
    }
}
