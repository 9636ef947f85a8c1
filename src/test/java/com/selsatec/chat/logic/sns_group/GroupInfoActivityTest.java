/*
 * Exercises the group info screen against the stub server with a logged-in session, once as the
 * owner and once as a plain member. Before each test it makes uniquely tagged users, friendships
 * and two groups, logs in, and waits until the session holds both groups and an IM client. After
 * each test the session is released. Tests open the screen through open(), which waits for an
 * exact count of grid cells, and member() runs any GroupMemberActivity the screen started and
 * hands its result back. Dialog helpers act on the latest AlertDialog, and the checks read the
 * screen, the stub's stored group JSON, and the session's group and message providers.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.ImPeers.session;
import static testutil.Screens.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.qrcode.QRCodeGenerateActivity;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selvanor.chat.http.logic.dto.GroupEntity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.broadcast.ActivityIntents;
import chatserver.ChatServerStub;
import groupcache.GroupCacheUpdater;
import testutil.ImPeers;
import testutil.TestServer;

/**
 * The group info screen as the owner and as a member: the app user (me), friends a and b; "mine" is my group with a,
 * "theirs" a's group with me.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final ChatServerStub server = TestServer.get();
	/**
	 * tag keeps each test's mail addresses and names apart from data that earlier tests left on
	 * the server.
	 */
	private String me, a, b, mine, theirs, tag;

	@Before
	public void logIn()
	{
		// Six characters of a random UUID are enough to make addresses such as me<tag>@test.cn
		// differ between tests.
		tag = UUID.randomUUID().toString().substring(0, 6);
		me = server.addUser("me" + tag + "@test.cn", "psw", "我" + tag);
		a = server.addUser("a" + tag + "@test.cn", "psw", "甲" + tag);
		b = server.addUser("b" + tag + "@test.cn", "psw", "乙" + tag);
		server.makeFriends(me, a);
		server.makeFriends(me, b);
		mine = server.addGroup(me, "我的群", a);
		theirs = server.addGroup(a, "甲的群", me);
		ImPeers.awaitThreadsOf(() -> session().login(ImPeers.login(me)));
		// Tests send group messages, so setup waits for both the group count and the IM client,
		// not just for the login call.
		waitFor(() -> session().getGroupsProvider().size() == 2 && session().getImClient() != null);
	}

	@After
	public void logOut()
	{
		// Releasing after every test lets the next logIn start from a logged-out session.
		ImPeers.awaitThreadsOf(() -> session().release());
	}

	@Test
	public void theOwnerRenamesSetsMyNicknameAndTellsAllMembersTheNotice()
	{
		GroupEntity g = session().getGroupsProvider().getGroupInfoByGid(mine);
		g.setNickname_ingroup(null);  // as a group without my nickname and notice comes
		g.setG_notice(null);
		// 2 + 2 cells: two members plus the add and remove cells that an owner gets.
		GroupInfoActivity screen = open(g, 2 + 2);
		click(screen, R.id.groupchat_groupinfo_groupNameBtn);
		save(R.id.groupchat_groupinfo_edit_gnameView, "我的群");  // unchanged: nothing is sent
		click(screen, R.id.groupchat_groupinfo_groupNameBtn);
		// An empty name is refused on the screen with a toast.
		save(R.id.groupchat_groupinfo_edit_gnameView, "");
		toast("群名称不能为空!");
		click(screen, R.id.groupchat_groupinfo_groupNameBtn);
		save(R.id.groupchat_groupinfo_edit_gnameView, "新群名");
		waitFor(() -> text(screen, R.id.groupchat_groupinfo_groupName_text).equals("新群名"));
		// Exactly one rename notice reached the server, which shows that the unchanged save and
		// the empty save sent nothing.
		assertEquals(1, server.getNotifications().stream().filter(n -> n.startsWith(mine + " renamed")).count());
		assertEquals("新群名", session().getGroupsProvider().getGroupInfoByGid(mine).getG_name());
		// The rename is also recorded locally as the group's newest message.
		assertEquals("你将群名修改为“新群名”", lastMessage(mine).getText());

		click(screen, R.id.groupchat_groupinfo_nickNameInGroupBtn);
		save(R.id.groupchat_groupinfo_edit_nickname_in_groupView, "老王");
		waitFor(() -> text(screen, R.id.groupchat_groupinfo_nickNameInGroup_text).equals("老王"));
		assertTrue(server.getGroup(mine).contains("\"nickname_ingroup\":\"老王\""));

		// This placeholder shows because the notice was set to null above.
		assertEquals("还没有设置公告，群主可点击进行设置！", text(screen, R.id.groupchat_groupinfo_noticeView));
		click(screen, R.id.groupchat_groupinfo_notice_LL);
		save(R.id.groupchat_groupinfo_edit_noticeView, "周五聚餐");
		waitFor(() -> text(screen, R.id.groupchat_groupinfo_noticeView).equals("周五聚餐"));
		assertTrue(server.getGroup(mine).contains("\"g_notice\":\"周五聚餐\""));
		// Saving a notice opens a further dialog; its positive button sends the notice to everyone
		// and closes the screen.
		button(AlertDialog.BUTTON_POSITIVE);  // 通知
		waitFor(screen::isFinishing);
		assertEquals("@所有人\n【群公告】周五聚餐", lastMessage(mine).getText());
		// The @all message carries the notice text and ends in sent status.
		assertEquals(Message.SEND_STATUS_SENT, lastMessage(mine).getSendStatus());
	}

	@Test
	public void switchesAreKeptAndEntriesOpenTheirScreens() throws Exception
	{
		GroupEntity g = session().getGroupsProvider().getGroupInfoByGid(mine);
		GroupInfoActivity screen = open(g, 4);
		// The order is no-prompt, pin to top, show nicknames; only show nicknames starts switched
		// on.
		assertEquals(Arrays.asList(false, false, true), switches(screen));
		click(screen, R.id.groupchat_groupinfo_msgNoPromtBtn);
		click(screen, R.id.groupchat_groupinfo_topBtn);
		click(screen, R.id.groupchat_groupinfo_showNickBtn);
		// A second screen on the same entity shows all three flipped, so the toggles were stored
		// and not just drawn.
		assertEquals(Arrays.asList(true, true, false), switches(open(g, 4)));

		click(screen, R.id.groupchat_groupinfo_qrcodeBtn);
		Intent qr = started(QRCodeGenerateActivity.class);
		assertEquals(List.of("sampleapp://join_group/", mine), ActivityIntents.parseQrCodeGenerateArgs(qr));
		// Builds the QR screen from the started intent and takes the bitmap behind its image view.
		Bitmap code = ((BitmapDrawable) ((ImageView) Robolectric.buildActivity(QRCodeGenerateActivity.class, qr).setup().get()
				.findViewById(R.id.qrcode_generate_imageView)).getDrawable()).getBitmap();
		// One int per pixel; getPixels fills the array row by row with a stride equal to the
		// width.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// ZXing decodes the rendered code, which proves the image holds the prefix plus the group
		// id and not only that the arguments were passed.
		assertEquals("sampleapp://join_group/" + mine, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		click(screen, R.id.groupchat_groupinfo_ownerBtn);
		Intent profile = started(FriendInfoActivity.class);
		assertEquals(me, ((UserEntity) ActivityIntents.parseFriendInfoArgs(profile).get(0)).getUser_uid());
		FriendInfoActivity owner = Robolectric.buildActivity(FriendInfoActivity.class, profile).setup().get();
		// The name appears later than setup, hence the wait.
		waitFor(() -> text(owner, R.id.friend_info_nameView).equals("我" + tag));
		click(screen, R.id.groupchat_groupinfo_muteAllBtn);
		assertEquals(mine, ActivityIntents.parseGroupMuteEntity(started(GroupMuteActivity.class)).getG_id());
		click(screen, R.id.groupchat_groupinfo_searhHistoryBtn);
		Intent search = started(ChatInfoActivity.class);
		assertEquals(mine, ActivityIntents.parseChatInfoArgs(search).get(0));

		// A message containing the keyword gives the search exactly one hit and gives the clear
		// step something to remove.
		GroupCacheUpdater.addSystemMessage(context, mine, "我的群", "你好", Message.SEND_STATUS_SENDING, true, true);
		ChatInfoActivity history = Robolectric.buildActivity(ChatInfoActivity.class, search).setup().get();
		type(history, R.id.chat_info_search_keywordView, "你好");
		assertEquals(1, ((ListView) history.findViewById(R.id.chat_info_search_listView)).getCount());
		click(screen, R.id.groupchat_groupinfo_clearhHistoryBtn);
		button(AlertDialog.BUTTON_POSITIVE);  // 清空
		// Clearing is checked against the session's message store for the group.
		assertTrue(session().getGroupMessagesProvider().getMessages(context, mine).getDataList().isEmpty());
	}

	@Test
	public void aMemberOnlyReadsTheNoticeCannotDismissAndLeaves()
	{
		GroupEntity g = session().getGroupsProvider().getGroupInfoByGid(theirs);
		// 2 + 1: a member sees two members and the add cell, but no remove cell.
		GroupInfoActivity screen = open(g, 2 + 1);
		assertEquals(View.GONE, screen.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.groupchat_groupinfo_muteAll_LL).getVisibility());
		click(screen, R.id.groupchat_groupinfo_groupNameBtn);
		toast("只有群主可以修改群名称!");
		click(screen, R.id.groupchat_groupinfo_notice_LL);
		toast("只有群主可以编辑群公告!");
		click(screen, R.id.groupchat_groupinfo_invite_dismissBtn);
		toast("只有群主才能解散群!");

		// A Gson round trip gives an independent copy, so setting a notice leaves g, the
		// provider's entity, untouched.
		GroupEntity withNotice = new Gson().fromJson(new Gson().toJson(g), GroupEntity.class);
		withNotice.setG_notice("周五聚餐");
		withNotice.setG_notice_updateuid(a);
		withNotice.setG_notice_updatenick("甲" + tag);
		click(open(withNotice, 3), R.id.groupchat_groupinfo_notice_LL);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// For a member the notice dialog is read-only, names the last editor, and has no save
		// button.
		assertFalse(((EditText) notice.findViewById(R.id.groupchat_groupinfo_edit_noticeView)).isEnabled());
		assertEquals("甲" + tag, ((TextView) notice.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView)).getText().toString());
		assertEquals(View.GONE, notice.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		// A message in the group shows that leaving also drops its local history.
		GroupCacheUpdater.addSystemMessage(context, theirs, "甲的群", "你好", Message.SEND_STATUS_SENDING, true, true);
		click(screen, R.id.groupchat_groupinfo_invite_exitGroupBtn);
		button(AlertDialog.BUTTON_POSITIVE);
		waitFor(screen::isFinishing);
		toast("您已退出此群！");
		// Leaving sets result code 2002, unlike the 2001 that dismissing sets.
		assertEquals(2002, shadowOf(screen).getResultCode());
		// Only the owner a is left on the server, and the session forgets both the group and its
		// messages.
		assertEquals(List.of(a), server.getMemberUids(theirs));
		assertNull(session().getGroupsProvider().getGroupInfoByGid(theirs));
		assertTrue(session().getGroupMessagesProvider().getMessages(context, theirs).getDataList().isEmpty());
	}

	@Test
	public void theOwnerCannotLeaveButDismisses()
	{
		GroupInfoActivity screen = open(session().getGroupsProvider().getGroupInfoByGid(mine), 4);
		click(screen, R.id.groupchat_groupinfo_invite_exitGroupBtn);
		// The owner's exit is refused with a toast that points to dismissing the group instead.
		button(AlertDialog.BUTTON_POSITIVE);
		toast("您是本群群主，请使用\"解散本群\"!");
		click(screen, R.id.groupchat_groupinfo_invite_dismissBtn);
		button(AlertDialog.BUTTON_POSITIVE);
		waitFor(screen::isFinishing);
		toast("此群已被您成功解散！");
		assertEquals(2001, shadowOf(screen).getResultCode());
		// Dismissing deletes the group both on the server, where getGroup then returns null, and
		// in the session.
		assertNull(server.getGroup(mine));
		assertNull(session().getGroupsProvider().getGroupInfoByGid(mine));
	}

	@Test
	public void aGridOfMoreThan19MembersExpandsAndCollapses()
	{
		List<String> others = new ArrayList<>(List.of(me));
		// Me plus 19 new users; with the owner a, the group has 21 members.
		for (int i = 0; i < 19; i++)
			others.add(server.addUser(i + "x" + tag + "@test.cn", "psw", "成员" + i));
		String big = server.addGroup(a, "大群", others.toArray(new String[0]));
		// The group is made after login, so the session lacks it and the entity comes from the
		// stub's JSON. Collapsed, the grid shows 19 members plus the add cell.
		GroupInfoActivity screen = open(new Gson().fromJson(server.getGroup(big), GroupEntity.class), 19 + 1);
		GridView grid = screen.findViewById(R.id.groupchat_groupinfo_member_grid_list);
		int collapsed = grid.getLayoutParams().height;
		assertEquals("更多群成员", text(screen, R.id.groupchat_groupinfo_member_grid_more));
		click(screen, R.id.groupchat_groupinfo_member_grid_more);
		// Expanded, the grid holds all 21 members plus the add cell.
		assertEquals(21 + 1, grid.getAdapter().getCount());
		assertEquals("收起", text(screen, R.id.groupchat_groupinfo_member_grid_more));
		// The height grows by 5/4 with the integer division done first; for example, a collapsed
		// height of 400 becomes 400 / 4 * 5 = 500.
		assertEquals(collapsed / 4 * 5, grid.getLayoutParams().height);
		click(screen, R.id.groupchat_groupinfo_member_grid_more);
		assertEquals(19 + 1, grid.getAdapter().getCount());

		cell(grid, 1).performClick();
		assertEquals(me, ((UserEntity) ActivityIntents.parseFriendInfoArgs(started(FriendInfoActivity.class)).get(0)).getUser_uid());
		cell(grid, 19).performClick();  // add: a member invites too
		IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		// The add cell starts the member screen for a result with request code 1009, in mode 2,
		// for this group, with the owner flag false.
		assertEquals(1009, add.requestCode);
		assertEquals(Arrays.asList(2, big, false, null), ActivityIntents.parseGroupMemberArgs(add.intent));
	}

	@Test
	public void addRemoveAndTransferResultsUpdateTheScreen()
	{
		GroupInfoActivity screen = open(session().getGroupsProvider().getGroupInfoByGid(mine), 2 + 2);
		GridView grid = screen.findViewById(R.id.groupchat_groupinfo_member_grid_list);
		// With two members, cell 2 is add. Row 0 of the picker is b, the only friend outside the
		// group, so the grid grows to 3 + 2.
		cell(grid, 2).performClick();  // add
		member(screen, 1009, 0);
		waitFor(() -> grid.getAdapter().getCount() == 3 + 2);
		assertEquals(List.of(me, a, b), server.getMemberUids(mine));
		// With three members, add sits at 3 and remove at 4. Request 1008 with row 2 picks b,
		// which brings the grid back to 2 + 2.
		cell(grid, 4).performClick();  // remove
		member(screen, 1008, 2);
		waitFor(() -> grid.getAdapter().getCount() == 2 + 2);
		assertEquals(List.of(me, a), server.getMemberUids(mine));

		click(screen, R.id.groupchat_groupinfo_invite_transferBtn);
		// Request 1010 with row 0 (a, the only other member) hands ownership over, and the screen
		// then swaps the owner controls for member ones.
		member(screen, 1010, 0);
		assertEquals("甲" + tag, text(screen, R.id.groupchat_groupinfo_ownerName_text));
		assertEquals(View.GONE, screen.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.groupchat_groupinfo_memberBtns_ll).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.groupchat_groupinfo_muteAll_LL).getVisibility());
	}

	/** Opens the screen on that group and waits for its grid: the members and the add (and the owner's remove) cells */
	private GroupInfoActivity open(GroupEntity g, int cells)
	{
		// The intent carries g itself, so tests can open edited copies that the session doesn't
		// hold.
		GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, ActivityIntents.createGroupInfoIntent(context, g)).setup().get();
		GridView grid = screen.findViewById(R.id.groupchat_groupinfo_member_grid_list);
		// The grid fills after setup, so the exact cell count also confirms that the members
		// loaded and whether the owner's extra cell is there.
		waitFor(() -> grid.getAdapter().getCount() == cells);
		return screen;
	}

	/** Runs the member screen the info screen started (for that request), taps one row, submits, and hands back its result */
	private static void member(GroupInfoActivity screen, int requestCode, int row)
	{
		// Takes the next started-for-result entry off Robolectric's queue, so each call pairs with
		// the next start.
		IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		GroupMemberActivity m = Robolectric.buildActivity(GroupMemberActivity.class, r.intent).setup().get();
		ListView list = m.findViewById(R.id.groupchat_groupmember_list_listView);
		waitFor(() -> list.getAdapter().getCount() > row);
		list.getAdapter().getView(row, null, list).findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		m.getCustomTitleBar().getRightGeneralButton().performClick();
		waitFor(() -> shadowOf(m).getResultIntent() != null);
		// receiveResult routes the member screen's result back into the info screen, matched to
		// the original request.
		shadowOf(screen).receiveResult(r.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	private static List<Boolean> switches(GroupInfoActivity screen)
	{
		return Arrays.asList(((CheckBox) screen.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch)).isChecked(),
				((CheckBox) screen.findViewById(R.id.groupchat_groupinfo_top_switch)).isChecked(),
				((CheckBox) screen.findViewById(R.id.groupchat_groupinfo_showNick_switch)).isChecked());
	}

	private static View cell(GridView grid, int position)
	{
		// Clicks go to the content layout, which carries the listener, as in GroupScreensTest's
		// tap.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.groupchat_groupinfo_item_contentLL);
	}

	/** Types into the open edit dialog and saves */
	private static void save(int editId, String text)
	{
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(editId)).setText(text);
		button(AlertDialog.BUTTON_POSITIVE);
	}

	private static void button(int which)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	private static void toast(String text)
	{
		// Calling equals on the expected text copes with there being no toast yet, when the latest
		// toast text is null.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Message lastMessage(String gid)
	{
		List<Message> messages = session().getGroupMessagesProvider().getMessages(context, gid).getDataList();
		// The newest message is last; an empty list would throw, since the index would be -1.
		return messages.get(messages.size() - 1);
	}
}
