/*
 * Covers the publisher pages: the publish form with its customer and line pickers, adding a
 * company or person customer, the line picker's answer, and the site library with its add-site
 * page. Pickers are opened with openPicker and answered by choose, which clicks a row, checks that
 * the picker finished with RESULT_OK and passes its answer back with answer. rows waits for a
 * list's adapter and returns its size; search types a term and fires the keyboard search action.
 * Every list checked here holds ten rows, with or without a search term.
 */
package com.ld.technology.station.ui.item1_goods.publisher;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.answer;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.openPicker;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.technology.station.R;
import com.ld.technology.station.bean.SiteBean;
import com.ld.technology.station.ui.item1_goods.publisher.customer.SelectCustomerActivity;
import com.lorsator.ktui.custom.KtFormEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The publisher's pages: publish form, customer picker / add, line picker, site library / add site. */
@RunWith(RobolectricTestRunner.class)
public class PublisherJobsTest {

    private static Activity main(String phone) throws Exception {
        // Only the agreement and login; no user record is seeded for these pages.
        agreed();
        return loginByCode(phone);
    }

    /** Taps the picker's row and hands the picker's answer back to the page that asked. */
    private static void choose(Activity from, Activity picker, View row) {
        // The row click alone must finish the picker with RESULT_OK; if the row did not answer,
        // the asserts fail before answer runs.
        row.performClick();
        idle(100);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        answer(from, picker);
    }

    private static int rows(Activity page, int list) {
        // Waits for the list to get an adapter, then returns its data size, taking the adapter as
        // a BaseQuickAdapter.
        waitFor(() -> ((RecyclerView) page.findViewById(list)).getAdapter() != null);
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(list)).getAdapter()).getData().size();
    }

    private static void search(Activity page, int edit, String text) {
        ((EditText) page.findViewById(edit)).setText(text);
        ((EditText) page.findViewById(edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(100);
    }

    @Test
    public void publishFormOpensTheCustomerAndLinePickers() throws Exception {
        OrderPubActivity pub = open(main("13902140001"), "orderPub");
        withText(pub, "发布货源");
        Activity customers = openPicker(pub, "请选择客户");
        assertEquals(SelectCustomerActivity.class, customers.getClass());
        // Finishes the customer picker before the line picker is opened from the same form.
        customers.finish();
        Activity lines = openPicker(pub, "请选择线路");
        assertEquals(SelectLineActivity.class, lines.getClass());
        // no submit on the form
        assertNull(withText(pub.getWindow().getDecorView(), "确定"));
        assertNull(withText(pub.getWindow().getDecorView(), "发布"));
    }

    @Test
    public void customerPickerListsAndSearchesPlaceholders() throws Exception {
        OrderPubActivity pub = open(main("13902140002"), "orderPub");
        SelectCustomerActivity customers = openPicker(pub, "请选择客户");
        assertEquals(10, rows(customers, R.id.recyclerView));
        withText(customers, "客户名称");
        search(customers, R.id.editSearch, "南京");
        assertEquals(10, rows(customers, R.id.recyclerView));
        ((EditText) customers.findViewById(R.id.editSearch)).setText("");
        idle(100);
        assertEquals(10, rows(customers, R.id.recyclerView));
    }

    @Test
    public void addCustomerChecksPhotosAndName() throws Exception {
        Activity main = main("13902140003");
        Activity company = open(main, "customerAdd1");
        withText(company, "请上传企业营业执照");
        tap(company, "确定");
        // The licence photo is checked before the name, so filling the name alone gives the same
        // toast again.
        assertEquals("请上传企业营业执照", lastToast());
        ((KtFormEditView) company.findViewById(R.id.formName)).setText("南京某物流");
        Thread.sleep(1250);
        tap(company, "确定");
        assertEquals("请上传企业营业执照", lastToast());

        Activity person = open(main, "customerAdd2");
        withText(person, "请上传身份证国徽面");
        tap(person, "确定");
        // The person page checks the portrait side first.
        assertEquals("请上传身份证人像面", lastToast());
        // the photo dialog opens from the upload slot; the page keeps no photo (no upload on these pages)
        person.findViewById(R.id.imageUpload1).performClick();
        idle(100);
        pickFromAlbum(person);
        idle(100);
        // A real-time pause before the repeated tap on 确定.
        Thread.sleep(1250);
        tap(person, "确定");
        assertEquals("请上传身份证人像面", lastToast());
    }

    @Test
    public void linePickerReturnsTheTappedLine() throws Exception {
        OrderPubActivity pub = open(main("13902140004"), "orderPub");
        SelectLineActivity lines = openPicker(pub, "请选择线路");
        assertEquals(10, rows(lines, R.id.recyclerView));
        search(lines, R.id.editSearch, "南京");
        assertEquals(10, rows(lines, R.id.recyclerView));
        RecyclerView list = lines.findViewById(R.id.recyclerView);
        // findViewByPosition(0) is the first line's laid-out row.
        View first = list.getLayoutManager().findViewByPosition(0);
        // the arrow unfolds the line's sites
        first.findViewById(R.id.buttonArrow).performClick();
        // The arrow shows lineInfoListView inside the same row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lineInfoListView).getVisibility());
        choose(pub, lines, first.findViewById(R.id.viewItem));
        // The result holds the tapped line as a SelectLineActivity.Bean under bean.
        assertTrue(shadowOf(lines).getResultIntent().getSerializableExtra("bean") instanceof SelectLineActivity.Bean);
    }

    @Test
    public void siteLibraryEditsAndReturnsASite() throws Exception {
        Activity main = main("13902140005");
        SiteLibActivity lib = open(main, "siteLib");
        withText(lib, "我的站点");
        withText(lib, "公共站点");
        assertEquals(10, rows(lib, R.id.recyclerView1));
        assertEquals(10, rows(lib, R.id.recyclerView2));
        search(lib, R.id.editSearch1, "南京");
        assertEquals(10, rows(lib, R.id.recyclerView1));

        // 编辑 opens the site page with the row's site; the site tapped there comes back into the row
        SiteBean mine = (SiteBean) ((BaseQuickAdapter<?, ?>) ((RecyclerView) lib.findViewById(R.id.recyclerView1)).getAdapter()).getData().get(0);
        View row = ((RecyclerView) lib.findViewById(R.id.recyclerView1)).getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.buttonEdit).performClick();
        idle(100);
        // Peeks the for-result intent of the edit page, then nextStarted takes it off the queue
        // before build creates the page.
        ShadowActivity.IntentForResult asked = shadowOf(lib).peekNextStartedActivityForResult();
        nextStarted();
        SiteAddActivity add = build(asked.intent);
        withText(add, "编辑站点");
        assertEquals(10, rows(add, R.id.recyclerView));
        // the site page's 站点库 picks a site from the library
        SiteLibActivity lib2 = openPicker(add, "站点库");
        // Takes the first public site (recyclerView2) in the second library.
        View pub = ((RecyclerView) lib2.findViewById(R.id.recyclerView2)).getLayoutManager().findViewByPosition(0);
        choose(add, lib2, pub.findViewById(R.id.viewItem));
        assertEquals("112233", ((SiteBean) shadowOf(lib2).getResultIntent().getSerializableExtra("bean")).getId());
        // Picking into the add page leaves the first row's bean unchanged.
        assertEquals("112233", mine.getId());
        // Answering the library with the add page's first site writes that site into the same
        // bean, so its id becomes empty.
        choose(lib, add, ((RecyclerView) add.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(0).findViewById(R.id.viewItem));
        // the row now holds the site picked there (a placeholder with no id)
        assertEquals("", mine.getId());
    }
}
