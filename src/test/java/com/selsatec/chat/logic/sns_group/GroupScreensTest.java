/*
 * Drives the groups list, the member picker in its five modes, the mute settings and the muted
 * list against the stub server with a logged-in session. Each test gets uniquely tagged users,
 * friendships and three groups, logs in, and waits until the session lists all three; the session
 * is released afterwards. Screens are built from ActivityIntents factories. loaded() waits for an
 * exact row count and tap() clicks a row's content layout. Tests then check toasts, started
 * intents, result extras, the stub's stored group JSON and muted ids, and the newest local message
 * of a group.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.ImPeers.session;
import static testutil.Screens.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.chat.broadcast.ActivityIntents;
import chatserver.ChatServerStub;
import testutil.ImPeers;
import testutil.TestServer;

/**
 * My groups, group members (modes 0 to 4), mute all and the muted members, as a new user tries them: the app user
 * (me) and two friends (a, b); "small" is my group with a, "big" my group with a and b, "theirs" a's group with me.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final ChatServerStub server = TestServer.get();
	private String me, a, b, small, big, theirs, tag;

	@Before
	public void logIn()
	{
		// Six random UUID characters keep this test's addresses and names apart from earlier ones.
		tag = UUID.randomUUID().toString().substring(0, 6);
		me = server.addUser("me" + tag + "@test.cn", "psw", "我" + tag);
		a = server.addUser("a" + tag + "@test.cn", "psw", "甲" + tag);
		b = server.addUser("b" + tag + "@test.cn", "psw", "乙" + tag);
		server.makeFriends(me, a);
		server.makeFriends(me, b);
		small = server.addGroup(me, "小群", a);
		big = server.addGroup(me, "大群", a, b);
		theirs = server.addGroup(a, "甲的群", me);
		ImPeers.awaitThreadsOf(() -> session().login(ImPeers.login(me)));
		// Tests count on all three groups, so setup waits for them before any screen is built.
		waitFor(() -> session().getGroupsProvider().size() == 3);
	}

	@After
	public void logOut()
	{
		// Releasing after each test lets the next logIn start logged out.
		ImPeers.awaitThreadsOf(() -> session().release());
	}

	@Test
	public void myGroupsAreListedAndOpenTheirChat()
	{
		ActivityController<GroupsActivity> c = Robolectric.buildActivity(GroupsActivity.class, ActivityIntents.createGroupsIntent(context, true)).setup();
		RecyclerView list = c.get().findViewById(R.id.groupchat_groups_list_listView);
		waitFor(() -> list.getAdapter().getItemCount() == 3);
		// Row 1 is the big group, and its owner mark shows for me. Row 2, a's group, hides the
		// mark but keeps its space (INVISIBLE, not GONE).
		View row = list.getChildAt(1);
		assertEquals("大群", ((TextView) row.findViewById(R.id.groupchat_groups_list_item_nameView)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.groupchat_groups_list_item_ownerView).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.groupchat_groups_list_item_ownerView).getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.groupchat_groups_list_view_addGroupLL).getVisibility());
		row.performClick();
		// Tapping passes the group id and a title with the member count, here 3.
		assertEquals(Arrays.asList(big, "大群(3)"), ActivityIntents.parseGroupChattingArgs(started(GroupChattingActivity.class)));

		// with no group left (two dismissed, one left), the list gives way to the entry that creates one
		HttpRestHelper.dismissGroup(me, "我", small);
		HttpRestHelper.dismissGroup(me, "我", big);
		// Leaving a's group is done as a removal of me; the entry holds the group, my id and a
		// name.
		HttpRestHelper.removeGroupMembers(me, "我", theirs, new ArrayList<>(List.of(List.of(theirs, me, "我"))));
		// Pausing and resuming lets the list reload with no groups left.
		c.pause().resume();
		waitFor(() -> list.getAdapter().getItemCount() == 0);
		View add = c.get().findViewById(R.id.groupchat_groups_list_view_addGroupLL);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// The create entry opens the member screen in mode 0 with no group.
		assertEquals(Arrays.asList(0, null, true, null), ActivityIntents.parseGroupMemberArgs(started(GroupMemberActivity.class)));
	}

	@Test
	public void createsAGroupFromTwoFriends()
	{
		GroupMemberActivity screen = open(0, null, true);
		ListView list = loaded(screen, 2);
		Button submit = screen.getCustomTitleBar().getRightGeneralButton();
		// performClick runs the listener even on a disabled button, so the toast comes from the
		// screen's own empty check.
		assertFalse(submit.isEnabled());
		submit.performClick();
		toast("请选择要加入群聊的好友！");
		tap(list, 0);
		tap(list, 1);
		// The label counts the selected friends.
		assertEquals("确定(2)", submit.getText().toString());
		submit.performClick();
		List<?> chat = ActivityIntents.parseGroupChattingArgs(started(GroupChattingActivity.class));
		String gid = (String) chat.get(0);
		assertEquals(List.of(me, a, b), server.getMemberUids(gid));
		// The chat title joins the three names with 、, with mine first.
		assertEquals("我" + tag + "、甲" + tag + "、乙" + tag, chat.get(1));
		assertNotNull(session().getGroupsProvider().getGroupInfoByGid(gid));
		assertEquals("你邀请甲" + tag + "、乙" + tag + "加入了群聊", lastNotice(gid));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theOwnerViewsAndRemovesAMemberAndAMemberOnlyViews()
	{
		GroupMemberActivity screen = open(1, big, true);
		ListView list = loaded(screen, 3);
		Button submit = screen.getCustomTitleBar().getRightGeneralButton();
		tap(list, 0);  // my own row is not selectable
		assertFalse(submit.isEnabled());
		tap(list, 2);
		assertEquals("删除(1)", submit.getText().toString());
		submit.performClick();
		waitFor(screen::isFinishing);
		assertEquals(List.of(me, a), server.getMemberUids(big));
		// The result extra carries the new count as a string: 3 members minus 1.
		assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("__currentGroupMemberCount__"));
		assertEquals("你将乙" + tag + "移出了群聊", lastNotice(big));

		GroupMemberActivity view = open(1, theirs, false);
		ListView members = loaded(view, 2);
		// Opened without the owner flag, the screen hides its submit button.
		assertEquals(View.GONE, view.getCustomTitleBar().getRightGeneralButton().getVisibility());
		tap(members, 0);
		// For a member, a tap on a row opens that person's profile, here a's.
		Intent profile = started(FriendInfoActivity.class);
		assertEquals(a, ((UserEntity) ActivityIntents.parseFriendInfoArgs(profile).get(0)).getUser_uid());
	}

	@Test
	public void invitesAFriendWhoIsNotInTheGroup()
	{
		GroupMemberActivity screen = open(2, small, true);
		ListView list = loaded(screen, 1);
		// Mode 2 lists only friends outside the group; a is already in, so b is the one row.
		assertEquals(b, ((GroupMemberEntity) list.getAdapter().getItem(0)).getUser_uid());
		tap(list, 0);
		screen.getCustomTitleBar().getRightGeneralButton().performClick();
		toast("邀请成功！");
		assertEquals(List.of(me, a, b), server.getMemberUids(small));
		// The session's cached count follows the invite and is held as a string.
		assertEquals("3", session().getGroupsProvider().getGroupInfoByGid(small).getG_member_count());
	}

	@Test
	public void transfersTheOwnerToOneMember()
	{
		GroupMemberActivity screen = open(3, big, true);
		ListView list = loaded(screen, 2);  // everyone but me
		tap(list, 0);
		tap(list, 1);  // one choice only: the last tap wins
		screen.getCustomTitleBar().getRightGeneralButton().performClick();
		waitFor(screen::isFinishing);
		// The server's JSON and the session's entity both name b as the owner.
		assertTrue(server.getGroup(big).contains("\"g_owner_user_uid\":\"" + b + "\""));
		assertEquals(b, session().getGroupsProvider().getGroupInfoByGid(big).getG_owner_user_uid());
		// The result hands back the updated entity with the new owner's name filled in.
		GroupEntity updated = (GroupEntity) shadowOf(screen).getResultIntent().getSerializableExtra("__updatedGroupInfo__");
		assertEquals("乙" + tag, updated.getG_owner_name());
		assertEquals("你将群主转让给了乙" + tag, lastNotice(big));
	}

	@Test
	public void mutesMembersFoundBySearch()
	{
		GroupMemberActivity screen = open(4, big, true);
		ListView list = loaded(screen, 3);
		type(screen, R.id.groupchat_groupmember_list_search_et, "甲" + tag);
		// Searching a's name narrows the list to one row; the tap selects a, and that choice
		// survives clearing the search.
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		type(screen, R.id.groupchat_groupmember_list_search_et, "");
		tap(list, 0);  // I own the group: neither of us can be muted
		tap(list, 2);
		Button submit = screen.getCustomTitleBar().getRightGeneralButton();
		// Two are selected: a from the search and b, since the tap on my row is ignored.
		assertEquals("确定(2)", submit.getText().toString());
		submit.performClick();
		toast("设置成功");
		assertEquals(List.of(a, b), server.getMutedUids(big));
	}

	@Test
	public void theOwnerTurnsMuteAllOnAndOff()
	{
		// entity() parses fresh JSON from the stub, so the screen starts from the server's current
		// state.
		GroupMuteActivity screen = Robolectric.buildActivity(GroupMuteActivity.class, ActivityIntents.createGroupMuteIntent(context, entity(big))).setup().get();
		click(screen, R.id.group_mute_settings_type_always);
		toast("已设置始终禁言");
		// The server stores "1" for always-muted and "0" after it is turned off.
		assertTrue(server.getGroup(big).contains("\"g_mute_all\":\"1\""));
		click(screen, R.id.group_mute_settings_type_off);
		toast("已设置未开启禁言");
		assertTrue(server.getGroup(big).contains("\"g_mute_all\":\"0\""));
		click(screen, R.id.group_mute_settings_member_mute_btn);
		assertEquals(big, ActivityIntents.parseGroupMuteEntity(started(GroupMuteMemberListActivity.class)).getG_id());
	}

	@Test
	public void aMemberIsRefused()
	{
		GroupMuteActivity screen = Robolectric.buildActivity(GroupMuteActivity.class, ActivityIntents.createGroupMuteIntent(context, entity(theirs))).setup().get();
		assertFalse(screen.findViewById(R.id.group_mute_settings_type_always).isEnabled());
		// a copy that still names me the owner: the server refuses and the choice goes back
		GroupEntity stale = entity(theirs);
		stale.setG_owner_user_uid(me);
		screen = Robolectric.buildActivity(GroupMuteActivity.class, ActivityIntents.createGroupMuteIntent(context, stale)).setup().get();
		click(screen, R.id.group_mute_settings_type_always);
		toast("仅群主可设置");
		// After the refusal the radio is back on off, and the server value is unchanged.
		assertTrue(((RadioButton) screen.findViewById(R.id.group_mute_settings_type_off)).isChecked());
		assertTrue(server.getGroup(theirs).contains("\"g_mute_all\":\"0\""));
	}

	@Test
	public void mutedMembersAreListedAndOneIsUnmuted()
	{
		// a and b are muted directly so the list has two rows to start with.
		HttpRestHelper.muteGroupMembers(big, me, new ArrayList<>(List.of(a, b)));
		GroupMuteMemberListActivity screen = Robolectric.buildActivity(GroupMuteMemberListActivity.class, ActivityIntents.createGroupMuteMemberListIntent(context, entity(big))).setup().get();
		ListView list = screen.findViewById(R.id.group_mute_member_list_listView);
		// The adapter may be unset at first, so null is checked before counting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.group_mute_member_list_empty_ll).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("甲" + tag, ((TextView) row.findViewById(R.id.group_mute_member_list_item_name)).getText().toString());
		// Each row's own button unmutes that member; here it is a, which leaves b.
		row.findViewById(R.id.group_mute_member_list_item_remove_btn).performClick();
		toast("已解除禁言");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of(b), server.getMutedUids(big));
		click(screen, R.id.group_mute_member_list_add_btn_top);
		// The add button opens the picker in mute mode 4 for this group as owner.
		assertEquals(Arrays.asList(4, big, true, null), ActivityIntents.parseGroupMemberArgs(started(GroupMemberActivity.class)));
	}

	private GroupMemberActivity open(int mode, String gid, boolean owner)
	{
		// The last argument is null in every test here.
		return Robolectric.buildActivity(GroupMemberActivity.class, ActivityIntents.createGroupMemberIntent(context, mode, gid, owner, null)).setup().get();
	}

	private static ListView loaded(Activity screen, int count)
	{
		ListView list = screen.findViewById(R.id.groupchat_groupmember_list_listView);
		// The wait is for an exact count, not a minimum, so extra rows keep it from ending.
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/** Taps the row as the user does (its content layout carries the listener) */
	private static void tap(ListView list, int position)
	{
		list.getAdapter().getView(position, null, list).findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
	}

	private static void toast(String text)
	{
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private GroupEntity entity(String gid)
	{
		// Reads the group fresh from the stub on each call, so it reflects changes made earlier in
		// the test.
		return new Gson().fromJson(server.getGroup(gid), GroupEntity.class);
	}

	private String lastNotice(String gid)
	{
		List<Message> messages = session().getGroupMessagesProvider().getMessages(context, gid).getDataList();
		// The newest message is last; an empty list would throw, since the index would be -1.
		return messages.get(messages.size() - 1).getText();
	}
}
