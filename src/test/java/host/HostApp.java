package host;

import com.ld.library.BaseApp;
import com.ld.library.util.ExtKt;
import com.lorsator.logger.LoeLogger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qcloud.tim.demo.ImApp;
import com.tencent.qcloud.tuicore.api.ApiKtKt;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.dao.SpPoint;
import com.tencent.qcloud.tuicore.manager.UpdateManager;

/**
 * The host's application while com.ld.technology.station.App is out of the build (its route
 * tables name every page of the app): the steps of App.onCreate and App.initSafe that the start
 * path runs, in App's order.
 */
public class HostApp extends BaseApp {
    @Override
    public void onCreate() {
        super.onCreate();
        ExtKt.setIS_DEBUG(false);
        ExtKt.setVERSION_NAME("1.0.0");
        ExtKt.setVERSION_CODE(5);
        SpCache.INSTANCE.init(this);
        SpPoint.INSTANCE.init(this);
        if (SpCache.INSTANCE.isAgreementProtocol()) {
            initSafe();
        }
    }

    @Override
    public void initSafe() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        UpdateManager.INSTANCE.init(this);
        LoeLogger.INSTANCE.init(this, true);
        ApiKtKt.initApi(this);
        ImApp.INSTANCE.init(this);
    }
}
