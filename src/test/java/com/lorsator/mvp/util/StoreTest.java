/*
 * Exercises two persistent stores. The first is SpUpdate's properties, which must survive a second
 * init as at an app restart and are kept in the SharedPreferences file SpPublic under keys made of
 * the class name, "--" and the property name. The second is the FilterCacheDb key-value table. The
 * first test also shows an ignored version expiring once the timestamp stored beside it is more
 * than one day old.
 */
package com.lorsator.mvp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.ld.library.view.FilterCacheDb;
import com.lorsator.mvp.util.sp.SpPublic;
import com.tencent.qcloud.tuicore.manager.SpUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreTest {

    @Test
    public void spDelegateValuesOutliveTheStoreInstance() {
        Application app = RuntimeEnvironment.getApplication();
        SpUpdate.INSTANCE.init(app);
        // On a fresh store the defaults are an empty apk path and mustWifi true.
        assertEquals("", SpUpdate.INSTANCE.getApkPath());
        assertEquals(true, SpUpdate.INSTANCE.getMustWifi());
        SpUpdate.INSTANCE.setApkPath("/sdcard/app-5.apk");
        SpUpdate.INSTANCE.setMustWifi(false);
        SpUpdate.INSTANCE.setIgnoreVersion("1.0.5");

        // the store is opened again, as at the next start of the app
        SpUpdate.INSTANCE.init(app);
        assertEquals("/sdcard/app-5.apk", SpUpdate.INSTANCE.getApkPath());
        assertEquals(false, SpUpdate.INSTANCE.getMustWifi());
        assertEquals("1.0.5", SpUpdate.INSTANCE.getIgnoreVersion());
        // Reads the raw preference to pin the storage layout: file SpPublic, key SpUpdate's class
        // name followed by --apkPath.
        assertEquals("/sdcard/app-5.apk", app.getSharedPreferences("SpPublic", Context.MODE_PRIVATE)
                .getString(SpUpdate.class.getName() + "--apkPath", null));

        // an ignored version counts for one day only
        SpPublic.INSTANCE.putLong(SpUpdate.class.getName() + "--ignoreVersion-time", System.currentTimeMillis() - 86_400_001L);
        assertEquals("", SpUpdate.INSTANCE.getIgnoreVersion());
    }

    @Test
    public void cacheTableStoresValuesByKey() {
        FilterCacheDb db = FilterCacheDb.INSTANCE;
        db.init(RuntimeEnvironment.getApplication());
        // Clearing first means rows left by earlier runs cannot affect the lookups.
        db.clear();
        // The key with a single quote, and the value with JSON quotes and an apostrophe, must come
        // back unchanged.
        assertNull(db.get("sId'1"));
        db.put("sId'1", "[{\"name\":\"it's\"}]");
        db.put("sId2", "[]");
        // A second put on the same key replaces the value rather than adding a row, as the get of
        // sId2 below returns [1].
        db.put("sId2", "[1]");
        assertEquals("[{\"name\":\"it's\"}]", db.get("sId'1"));
        assertEquals("[1]", db.get("sId2"));
        // Both stored values start with [, so the LIKE pattern [% matches two rows.
        assertEquals(2, db.query("SELECT k FROM filter WHERE v LIKE ?", "[%").length());

        db.clear();
        assertNull(db.get("sId2"));
    }
}
