/*
 * Keeps a two-way lookup between short string route keys and the screen classes of this module, 18
 * pairs in all, covering activities and two fragments. Every pair is written into both static maps
 * in the static initializer, when the class is first initialized, so a caller reading the maps
 * finds them already filled. Nothing here removes entries, and as long as no other code edits the
 * maps, classMap.get(k) yields a class whose pathMap entry is k again.
 */
package com.ld.item_im;

import com.ld.item_im.ui.ImReportActivity;
import com.ld.item_im.ui.friends.FriendsFragment;
import com.ld.item_im.ui.friends.add.FriendsAddActivity;
import com.ld.item_im.ui.friends.add.FriendsInfo2Activity;
import com.ld.item_im.ui.friends.add.FriendsInfoActivity;
import com.ld.item_im.ui.friends.add.FriendsNewActivity;
import com.ld.item_im.ui.friends.add.RemarkEditActivity;
import com.ld.item_im.ui.friends.group.AddGroupActivity;
import com.ld.item_im.ui.friends.group.GroupMatterListActivity;
import com.ld.item_im.ui.friends.group.GroupMemberAddActivity;
import com.ld.item_im.ui.friends.group.GroupMemberSubActivity;
import com.ld.item_im.ui.friends.group.SelectGroupMemberActivity;
import com.ld.item_im.ui.friends.select.SelectDepartmentFriendActivity;
import com.ld.item_im.ui.friends.select.SelectFriendActivity;
import com.ld.item_im.ui.friends.select.SelectGroupActivity;
import com.ld.item_im.ui.friends.select.SelectLinkActivity;
import com.ld.item_im.ui.message.MessageFragment;
import com.ld.item_im.ui.message.SystemMessageActivity;

import java.util.HashMap;

public class BuildRouter {
    /**
     * Route key to screen class. HashMap.get returns null for a key not entered here, e.g.
     * classMap.get("addFriends") is null because only "addFriend" is listed. The raw Class type
     * leaves it to the caller to tell an activity from a fragment.
     */
    public static HashMap<String, Class> classMap = new HashMap<>();
    /**
     * Inverse of classMap, e.g. pathMap.get(FriendsAddActivity.class) gives "addFriend". Both maps
     * are public and mutable, so any entry added from outside must go into both to keep them
     * mirrored.
     */
    public static HashMap<Class, String> pathMap = new HashMap<>();

    static {
        // Each key is followed at once by its reverse put; reusing a key or a class would silently
        // overwrite the earlier entry in one map and leave the two maps disagreeing.
        classMap.put("addFriend", FriendsAddActivity.class);
        pathMap.put(FriendsAddActivity.class, "addFriend");
        classMap.put("friendsInfo2", FriendsInfo2Activity.class);
        pathMap.put(FriendsInfo2Activity.class, "friendsInfo2");
        classMap.put("friendsInfo", FriendsInfoActivity.class);
        pathMap.put(FriendsInfoActivity.class, "friendsInfo");
        classMap.put("friendsNew", FriendsNewActivity.class);
        pathMap.put(FriendsNewActivity.class, "friendsNew");
        classMap.put("remarkEdit", RemarkEditActivity.class);
        pathMap.put(RemarkEditActivity.class, "remarkEdit");
        // Maps to a fragment rather than an activity, so a caller resolving this key must not
        // start it as an activity.
        classMap.put("friends", FriendsFragment.class);
        pathMap.put(FriendsFragment.class, "friends");
        classMap.put("addGroup", AddGroupActivity.class);
        pathMap.put(AddGroupActivity.class, "addGroup");
        classMap.put("groupMatterList", GroupMatterListActivity.class);
        pathMap.put(GroupMatterListActivity.class, "groupMatterList");
        classMap.put("groupMemberAdd", GroupMemberAddActivity.class);
        pathMap.put(GroupMemberAddActivity.class, "groupMemberAdd");
        classMap.put("groupMemberSub", GroupMemberSubActivity.class);
        pathMap.put(GroupMemberSubActivity.class, "groupMemberSub");
        classMap.put("selectGroupMember", SelectGroupMemberActivity.class);
        pathMap.put(SelectGroupMemberActivity.class, "selectGroupMember");
        classMap.put("selectDepartmentFriend", SelectDepartmentFriendActivity.class);
        pathMap.put(SelectDepartmentFriendActivity.class, "selectDepartmentFriend");
        classMap.put("selectFriend", SelectFriendActivity.class);
        pathMap.put(SelectFriendActivity.class, "selectFriend");
        classMap.put("selectGroup", SelectGroupActivity.class);
        pathMap.put(SelectGroupActivity.class, "selectGroup");
        classMap.put("selectLink", SelectLinkActivity.class);
        pathMap.put(SelectLinkActivity.class, "selectLink");
        classMap.put("imReport", ImReportActivity.class);
        pathMap.put(ImReportActivity.class, "imReport");
        // The second fragment entry; every other key in this block maps to an activity.
        classMap.put("message", MessageFragment.class);
        pathMap.put(MessageFragment.class, "message");
        classMap.put("systemMessage", SystemMessageActivity.class);
        pathMap.put(SystemMessageActivity.class, "systemMessage");
    }
}
