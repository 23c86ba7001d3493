/*
 * Robolectric tests for account jobs around Settings: update offers, the real-name gate, the
 * Settings switches and entries, About and Feedback. setUp accepts the agreement and clears the
 * update lock before each test. noUpdate withdraws any version offer afterwards, so a version
 * offered in one test cannot pop a dialog in the next. shownDialog polls the shown dialogs for one
 * that contains a given view id, which tells the update, verify and thank-you dialogs apart. Most
 * tests log in, open a page by key, drive dialogs or taps, and check started intents and the state
 * saved in SpCache or the server records.
 */
package com.ld.technology.station.ui.item6_mine;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ld.technology.station.R;
import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.item6_mine.setting.FeedbackActivity;
import com.ld.technology.station.ui.item6_mine.setting.SettingActivity;
import com.ld.technology.station.ui.item6_mine.verify.IdCardUploadActivity;
import com.lorsator.ktui.KtUi;
import com.lorsator.ktui.custom.KtSwitch;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.manager.UpdateManagerKt;
import com.tencent.qcloud.tuicore.ui.enter.ModifyLoginPassActivity;
import com.tencent.qcloud.tuicore.ui.enter.ModifyPayPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Account jobs: app update, the real-name gate, Settings, About, Feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        agreed();
        UpdateManagerKt.setUpdateLock(false); // a new process: no update dialog open
    }

    @After
    public void noUpdate() {
        // As the tests use them, the arguments are version, notes, forced and whether the download
        // succeeds; here no version is given.
        StandInServer.offerVersion(null, null, false, true);
    }

    /** Waits for a shown dialog with this view (the loading dialog has none). */
    private static Dialog shownDialog(int view) {
        // A one-element array lets the lambda keep the match. If several dialogs match, the last
        // one in the list is kept.
        Dialog[] shown = {null};
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(view) != null) shown[0] = d;
            return shown[0] != null;
        });
        return shown[0];
    }

    private static SettingActivity settings(String phone) throws Exception {
        return open(loginByCode(phone), "setting");
    }

    @Test
    public void anOfferedUpdateShowsVersionAndNotesDownloadsAndAsksToInstall() throws Exception {
        // Notes are sent separated by semicolons and shown one per line, and the version is shown
        // with a V prefix.
        StandInServer.offerVersion("1.0.1", "修复定位;新增油卡", false, true);
        SettingActivity page = settings("13900020001");
        // No tap is made here: the offer shows once the user is logged in and on Settings.
        Dialog dialog = shownDialog(R.id.buttonUpdate);
        assertEquals("V1.0.1", ((TextView) dialog.findViewById(R.id.textVersion)).getText().toString());
        assertEquals("修复定位\n新增油卡", ((TextView) dialog.findViewById(R.id.textDescribe)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonCancel).getVisibility());

        // Update downloads the package and starts an install intent for an APK. Progress then
        // reads 100.0 and the button reads 免流量安装.
        dialog.findViewById(R.id.buttonUpdate).performClick();
        Intent install = waitForStarted().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100.0", ((TextView) dialog.findViewById(R.id.textProgress)).getText().toString());
        assertEquals("免流量安装", ((TextView) dialog.findViewById(R.id.buttonUpdate)).getText().toString());
        idle(100);
        // Settings now invites installing, and tapping that row starts an install for the same
        // file URI.
        assertEquals("点击立即更新", ((TextView) page.findViewById(R.id.textVersionHint)).getText().toString());
        tap(page, "点击立即更新"); // the version row installs the downloaded APK
        assertEquals(install.getData(), waitForStarted().get(0).getData());
    }

    @Test
    public void cancelIgnoresTheVersion() throws Exception {
        StandInServer.offerVersion("1.0.2", "修复定位", false, true);
        SettingActivity page = settings("13900020002");
        Dialog dialog = shownDialog(R.id.buttonUpdate);
        // Cancel closes the dialog and ignores 1.0.2. Reopening Settings and waiting a second
        // shows no update dialog, and the page stays open.
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());

        open(page, "setting");
        idle(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.buttonUpdate) != null);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aForcedUpdateHidesCancelAndClosingItClosesThePage() throws Exception {
        // With forced set to true there is no cancel button and a force notice shows instead;
        // cancelling the dialog finishes the page.
        StandInServer.offerVersion("1.1.0", "必须更新", true, true);
        SettingActivity page = settings("13900020003");
        Dialog dialog = shownDialog(R.id.buttonUpdate);
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonCancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textForce).getVisibility());
        dialog.cancel();
        idle(100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysCheckTheNetwork() throws Exception {
        // With the last argument false the download fails. The result is a toast, a hidden
        // progress view, an update button enabled again and no install intent.
        StandInServer.offerVersion("1.0.3", "修复定位", false, false);
        settings("13900020004");
        Dialog dialog = shownDialog(R.id.buttonUpdate);
        dialog.findViewById(R.id.buttonUpdate).performClick();
        waitFor(() -> "下载出错，请检查网络".equals(lastToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.viewProgress).getVisibility());
        assertTrue(dialog.findViewById(R.id.buttonUpdate).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void anUnverifiedUsersStageItemShowsTheVerifyDialogAndOkOpensIdCardUpload() throws Exception {
        // No user record is seeded for this phone, and login lands on a list of two types; the
        // test picks the second and confirms it.
        Activity select = loginByCode("13900020005");
        ViewGroup types = select.findViewById(KtUi.INSTANCE.getId("listView"));
        waitFor(() -> types.getChildCount() == 2);
        types.getChildAt(1).performClick();
        select.findViewById(KtUi.INSTANCE.getId("buttonEnter")).performClick();
        waitFor(() -> "选择成功".equals(lastToast()));
        // Gives the page time to move on to Main after the 选择成功 toast.
        idle(1100);
        MainActivity main = follow(MainActivity.class);
        // Main checks the user on start: unverified, the dialog shows; the user cancels it
        Dialog first = shownDialog(R.id.buttonOk);
        first.findViewById(R.id.buttonCancel).performClick();

        // 意见反馈 is tapped only once it appears. The gate it raises must be a new dialog, not the
        // first one.
        waitFor(() -> withText(main.getWindow().getDecorView(), "意见反馈") != null);
        tap(main, "意见反馈");
        Dialog gate = shownDialog(R.id.buttonOk);
        assertTrue(gate != first);
        assertNotNull(withText(gate.getWindow().getDecorView(), "未进行实名认证，请先上传身份证"));
        assertNull(nextStarted()); // the feedback page does not open

        // OK on the gate opens the ID card upload page, and no other page starts.
        gate.findViewById(R.id.buttonOk).performClick();
        Intent next = waitForStarted().get(0);
        assertEquals(IdCardUploadActivity.class.getName(), next.getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void settingsKeepTheSwitchesShowTheVersionAndOpenTheirEntries() throws Exception {
        SettingActivity page = settings("13900020006");
        assertEquals("系统版本 V1.0.0", ((TextView) page.findViewById(R.id.textVersion)).getText().toString());
        // The switches are compared with their stored values before and after the clicks, so the
        // test holds whatever state they start in.
        boolean audio = SpCache.INSTANCE.isPlayAudio();
        boolean notice = SpCache.INSTANCE.isPlayNotice();
        page.<KtSwitch>findViewById(R.id.switchPlayAudio).performClick();
        page.<KtSwitch>findViewById(R.id.switchPlayNotice).performClick();
        assertEquals(!audio, SpCache.INSTANCE.isPlayAudio());
        assertEquals(!notice, SpCache.INSTANCE.isPlayNotice());
        // Reopening Settings shows the saved state on the switch.
        SettingActivity again = open(page, "setting");
        assertEquals(!audio, again.<KtSwitch>findViewById(R.id.switchPlayAudio).isChecked());

        tap(page, "修改登录密码");
        Intent login = waitForStarted().get(0);
        assertEquals(ModifyLoginPassActivity.class.getName(), login.getComponent().getClassName());
        // The login password page gets its title through the title extra, and the privacy page
        // gets its name through the name extra.
        assertEquals("修改登录密码", login.getStringExtra("title"));
        tap(page, "修改支付密码");
        assertEquals(ModifyPayPassActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
        tap(page, "隐私政策");
        assertEquals("隐私政策", waitForStarted().get(0).getStringExtra("name"));
        tap(page, "关于我们");
        assertEquals(AboutActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndThePhoneRowDials() throws Exception {
        SettingActivity page = settings("13900020007");
        tap(page, "关于我们");
        AboutActivity about = follow(AboutActivity.class);
        withText(about, "1.0.0");
        tap(about, "客服电话");
        // The phone row starts a dial intent, not a call, for the support number.
        Intent dial = waitForStarted().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void feedbackIsStoredThenTheSuccessDialogClosesThePage() throws Exception {
        FeedbackActivity page = open(loginByCode("13900020008"), "feedback");
        // The phone field is pre-filled with the logged-in phone.
        assertEquals("13900020008", ((EditText) page.findViewById(R.id.editPhone)).getText().toString());
        ((EditText) page.findViewById(R.id.editText)).setText("定位不准");
        tap(page, "确定");
        Dialog dialog = shownDialog(R.id.buttonOk);
        // By the time the thank-you dialog shows, the feedback record with its text and phone is
        // stored on the server.
        assertEquals("定位不准", StandInServer.records("feedback", "13900020008").get(0).getString("text"));
        assertEquals("13900020008", StandInServer.records("feedback", "13900020008").get(0).getString("phone"));
        assertNotNull(withText(dialog.getWindow().getDecorView(), "感谢您的反馈"));
        dialog.findViewById(R.id.buttonOk).performClick();
        idle(200);
        // OK on the thank-you dialog finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyFeedbackIsNotSent() throws Exception {
        FeedbackActivity page = open(loginByCode("13900020009"), "feedback");
        ((EditText) page.findViewById(R.id.editText)).setText("  ");
        tap(page, "确定");
        assertEquals("请描述您遇到的问题", lastToast());
        idle(500);
        assertTrue(StandInServer.records("feedback", "13900020009").isEmpty());
    }
}
