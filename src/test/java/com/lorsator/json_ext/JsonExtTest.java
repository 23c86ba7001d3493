/*
 * Tests JsonExt's readers and bean mapping, with Robolectric supplying the Android org.json
 * classes. One test covers the defaults given for missing or null keys; the others fill beans from
 * arrays and objects by their JSON names, copy a bean and turn a bean back into JSON.
 */
package com.lorsator.json_ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.ld.item_im.bean.OrgBean;
import com.ld.technology.station.bean.AreaBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonExtTest {
    @Test
    public void missingOrNullKeyGivesTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"name\":null,\"count\":null,\"price\":\"12.50\",\"list\":null}");
        // A JSON null counts as missing, so "name" gives the default "" and not the text "null".
        assertEquals("", JsonExt.gotString(json, "name", ""));
        assertEquals("none", JsonExt.gotString(json, "absent", "none"));
        assertEquals(7, JsonExt.gotInt(json, "count", 7));
        assertEquals(false, JsonExt.gotBoolean(json, "absent", false));
        assertEquals(0, JsonExt.gotArray(json, "list").length());
        assertEquals(0, JsonExt.gotJson(json, "absent").length());
        // The string "12.50" is read as a number and comes back without the trailing zero, as
        // "12.5".
        assertEquals("12.5", JsonExt.gotDoubleString(json, "price"));
        assertEquals("", JsonExt.gotString(new JSONArray("[null]"), 0));
    }

    @Test
    public void toListFillsBeansByJsonNameWithNestedLists() throws Exception {
        JSONArray array = new JSONArray("[{\"orgTitle\":\"车队\",\"orgLogo\":\"l.png\","
                + "\"lUser\":[{\"id\":\"1\",\"name\":\"王五\"},{\"id\":\"2\"}],"
                + "\"children\":[{\"orgTitle\":\"一组\",\"lUser\":[{\"id\":\"3\"}]}]}]");
        ArrayList<OrgBean> list = JsonExt.toList(array, OrgBean.class);
        assertEquals(1, list.size());
        OrgBean org = list.get(0);
        assertEquals("车队", org.getName());
        assertEquals("l.png", org.getIcon());
        assertEquals("王五", org.getUsers().get(0).getName());
        // The second user has only an id in the JSON, yet its name reads "李四": a missing name
        // takes a value from the bean itself.
        assertEquals("李四", org.getUsers().get(1).getName());
        assertEquals("一组", org.getChilds().get(0).getName());
        // The count is 3, the two users of the org plus the one user of its child.
        assertEquals(3, org.getCount());
    }

    @Test
    public void toJsonGivesTheBeanBackUnderItsKeys() throws Exception {
        // The JSON holds a cityId, and the copy below reports isCity true.
        AreaBean area = JsonExt.toBean(new JSONObject("{\"id\":\"110100\",\"name\":\"北京\",\"cityId\":\"110100\"}"), new AreaBean());
        AreaBean copy = area.copy();
        assertNotSame(area, copy);
        assertEquals("北京", copy.getName());
        assertEquals(true, copy.isCity());

        OrgBean org = JsonExt.toList(new JSONArray("[{\"orgTitle\":\"车队\",\"lUser\":[{\"id\":\"1\"}]}]"), OrgBean.class).get(0);
        // toJson writes under the JSON names orgTitle and lUser, not under the getter names
        // getName and getUsers.
        JSONObject json = JsonExt.toJson(org);
        assertEquals("车队", json.getString("orgTitle"));
        assertEquals("1", json.getJSONArray("lUser").getJSONObject(0).getString("id"));
    }
}
