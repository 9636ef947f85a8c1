/*
 * Drives GroupChattingActivity under Robolectric against an ImPeers fixture that holds a group
 * with the app user and one peer on the IM link. Each test opens the screen through open(), acts
 * on it with the Screens helpers, and checks what reaches the peer through peerMessage(). Screens
 * that the chat starts for a result are caught by plusItem(), and their results are fed back
 * through assertSent() or receiveResult(). chosen() runs a real TargetChooseActivity to build its
 * result intent. setUp waits until the session knows the group, and tearDown closes the fixture
 * built for that test.
 */
package com.selsatec.chat.logic.chat_group;

import static im.ImMessageRouter.TYPE_GROUP_CHAT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.ImPeers.await;
import static testutil.ImPeers.session;
import static testutil.Screens.click;
import static testutil.Screens.text;
import static testutil.Screens.type;
import static testutil.Screens.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.GroupPrefs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.sendlocation.GetLocationActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity;
import com.selsatec.chat.logic.sns_group.GroupInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

import testutil.ImPeers;

/**
 * The group chat screen against the chat server stand-in: the app user and another member (the peer, the
 * group's owner) on the IM link.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChattingActivityTest
{
	/**
	 * A fresh fixture for each test: built in setUp and closed in tearDown, it supplies the group
	 * id (gid), the peer's uid (peer) and the app user's uid (me).
	 */
	private ImPeers peers;

	@Before
	public void setUp()
	{
		peers = new ImPeers();
		// open() and the title assertions read the group from the session's provider, so the
		// screen must not open before the group info has arrived there.
		await(() -> session().getGroupsProvider().getGroupInfoByGid(peers.gid) != null);
	}

	@After
	public void tearDown()
	{
		// Pairs with the new ImPeers built in setUp, so each test gets its own group and peer.
		peers.close();
	}

	@Test
	public void opensAndSendsTextWithQuoteAndMention()
	{
		GroupChattingActivity a = open(peers.gid);
		String name = session().getGroupsProvider().getGroupInfoByGid(peers.gid).getG_name();
		// The title is the group name followed by the member count in parentheses; the group has
		// two members, the app user and the peer, which gives "(2)".
		assertEquals(name + "(2)", text(a, R.id.multi_chatting_list_view_titileView));
		// the tone is on, so no silent icon
		assertEquals(View.GONE, a.findViewById(R.id.multi_chatting_list_view_silentIconView).getVisibility());

		send(a, "大家好");
		// peerMessage() waits for the next group-chat frame the peer receives; its "m" field
		// carries the typed text.
		assertEquals("大家好", peerMessage().get("m").getAsString());
		// The edit box is cleared after the send, but the test waits for that instead of asserting
		// at once.
		waitFor(() -> text(a, R.id.multi_chatting_list_view_msgEdit).isEmpty());

		// @ the peer from the plus menu, then quote the peer's message (choosing @ targets drops a quote)
		type(a, R.id.multi_chatting_list_view_msgEdit, "回复");
		IntentForResult chooser = plusItem(a, R.string.chat_plus_at);
		// The @ chooser is started with request code 1013 and receives the group id under the
		// "__gid__" extra.
		assertEquals(1013, chooser.requestCode);
		assertEquals(peers.gid, chooser.intent.getStringExtra("__gid__"));
		// The chooser's real result is delivered back, and the chat appends "@" plus the chosen
		// member's nickname and a space to the text already typed.
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, chosen(chooser, peers.peer));
		UserEntity peer = session().getFriendsListProvider().getFriendInfo(peers.peer);
		assertEquals("回复@" + peer.getNickname() + " ", text(a, R.id.multi_chatting_list_view_msgEdit));
		// The peer posts a text message (ty 0) to the group, so the list holds two rows: the app
		// user's earlier message and this one.
		peers.send(TYPE_GROUP_CHAT, peers.gid, Map.of("f", peers.peer, "t", peers.gid, "m", "原话", "ty", 0));
		ListView list = a.findViewById(R.id.multi_chatting_list_view_listView);
		waitFor(() -> list.getCount() == 2);
		// Row 1 is the peer's message; the test relies on the first item of the long-press dialog
		// quoting it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		// The send carries the typed text, the quoted message in quoteContent and the chosen uid
		// as the first entry of atTargets.
		click(a, R.id.multi_chatting_list_view_sendBtn);
		JsonObject m = peerMessage();
		assertEquals("回复@" + peer.getNickname() + " ", m.get("m").getAsString());
		assertEquals("原话", m.get("quoteContent").getAsString());
		assertEquals(peers.peer, m.getAsJsonArray("atTargets").get(0).getAsString());
	}

	@Test
	public void incomingMessageRaisesUnreadBalloonWhenScrolledUp()
	{
		// Forty stored messages go in before the screen opens, so the list is long enough to be
		// scrolled away from its end.
		for (int i = 0; i < 40; i++)
			session().getGroupMessagesProvider().getMessages(RuntimeEnvironment.getApplication(), peers.gid)
					.add(new Message(null, peers.peer, Message.TYPE_TEXT, "旧消息" + i, false, Message.SEND_STATUS_SENDING, null), false);
		GroupChattingActivity a = open(peers.gid);
		ListView list = a.findViewById(R.id.multi_chatting_list_view_listView);
		// Scrolling to the top leaves the newest row out of view, which is the state in which an
		// arriving message raises the balloon.
		list.setSelection(0);
		idle();
		View balloon = a.findViewById(R.id.multi_chatting_list_view_unreadBallonBtn);
		peers.send(TYPE_GROUP_CHAT, peers.gid, Map.of("f", peers.peer, "t", peers.gid, "m", "新消息", "ty", 0));
		// 40 stored messages plus the new one gives 41 rows.
		waitFor(() -> list.getCount() == 41);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		// One message arrived while scrolled up, so the balloon shows a count of 1.
		assertEquals("1条新消息", text(a, R.id.multi_chatting_list_view_unreadBallonBtn));

		balloon.performClick();
		idle();
		// With 41 rows the last index is 40, so clicking the balloon scrolls to the newest message
		// and hides the balloon again.
		assertEquals(40, list.getLastVisiblePosition());
		assertEquals(View.GONE, balloon.getVisibility());
	}

	@Test
	public void plusMenuItemsStartTheirScreensAndTheirResultsSendMessages()
	{
		GroupChattingActivity a = open(peers.gid);
		// Fine location is granted before any plus item is used, so the location step below runs
		// with the permission held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		IntentForResult r = plusItem(a, R.string.chat_plus_album);
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		assertEquals("image/*", r.intent.getType());
		// Album uses request code 1001; the returned content Uri becomes an image message whose
		// "m" is that Uri string.
		assertSent(a, r, 1001, new Intent().setData(Uri.parse("content://media/1")), Message.TYPE_IMAGE, "content://media/1");

		r = plusItem(a, R.string.chat_plus_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		// Camera uses request code 1002 and returns a 2x2 bitmap in the "data" extra; a null m
		// makes assertSent check only the message type.
		assertSent(a, r, 1002, new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
				, Message.TYPE_IMAGE, null);

		r = plusItem(a, R.string.chat_plus_file);
		assertEquals("*/*", r.intent.getType());
		// The file picker uses request code 1004, and the chosen Uri becomes a file message.
		assertSent(a, r, 1004, new Intent().setData(Uri.parse("content://files/a.pdf")), Message.TYPE_FILE, "content://files/a.pdf");

		r = plusItem(a, R.string.chat_plus_location);
		assertEquals(GetLocationActivity.class.getName(), r.intent.getComponent().getClassName());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.5);
		here.setLongitude(121.25);
		// A last known network location is installed before GetLocationActivity is built from the
		// started intent, so its confirm button returns those coordinates; back in the chat
		// (request code 1006) they are sent as JSON in "m".
		shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		GetLocationActivity where = Robolectric.buildActivity(GetLocationActivity.class, r.intent).setup().get();
		where.getCustomTitleBar().getRightGeneralButton().performClick();
		assertSent(a, r, 1006, shadowOf(where).getResultIntent(), Message.TYPE_LOCATION, "{\"latitude\":31.5,\"longitude\":121.25}");

		r = plusItem(a, R.string.chat_plus_contact);
		assertEquals(TargetChooseActivity.class.getName(), r.intent.getComponent().getClassName());
		// The contact item uses request code 1015, and the chosen member's uid is sent as a
		// contact message.
		assertSent(a, r, 1015, chosen(r, peers.peer), Message.TYPE_CONTACT, peers.peer);

		r = plusItem(a, R.string.chat_plus_member_card);
		// parseTargetChooseArgs returns the chooser's arguments by position: the member card call
		// has 2 first, a non-null fifth entry and the group id seventh.
		ArrayList args = ActivityIntents.parseTargetChooseArgs(r.intent);
		assertEquals(List.of(2, true, peers.gid), List.of(args.get(0), args.get(4) != null, args.get(6)));
		assertSent(a, r, 1011, chosen(r, peers.peer), Message.TYPE_CONTACT, peers.peer);

		r = plusItem(a, R.string.chat_plus_friend_card);
		args = ActivityIntents.parseTargetChooseArgs(r.intent);
		// The friend card call has 4 first and a non-null third entry; both card kinds come back
		// under the same request code 1011.
		assertEquals(List.of(4, true), List.of(args.get(0), args.get(2) != null));
		assertSent(a, r, 1011, chosen(r, peers.peer), Message.TYPE_CONTACT, peers.peer);
	}

	@Test
	public void targetChooserListsTheGroupsMembersAndReturnsTheChosenOne()
	{
		IntentForResult r = plusItem(open(peers.gid), R.string.chat_plus_member_card);
		TargetChooseActivity chooser = Robolectric.buildActivity(TargetChooseActivity.class, r.intent).setup().get();
		ListView list = chooser.findViewById(R.id.target_choose_listView);
		// The member list fills asynchronously, so the test waits until both group members are
		// listed.
		waitFor(() -> list.getCount() == 2);
		UserEntity me = session().getLocalUserInfo(), peer = session().getFriendsListProvider().getFriendInfo(peers.peer);
		// Rows hold nicknames, the peer first and then the app user.
		assertEquals(List.of(peer.getNickname(), me.getNickname()), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		// Clicking row 1 and confirming with the title bar button returns the app user as the only
		// chosen entry.
		shadowOf(list).performItemClick(1);
		chooser.getCustomTitleBar().getRightGeneralButton().performClick();
		ArrayList<UserEntity> chosen = ActivityIntents.parseTargetChooseResult(shadowOf(chooser).getResultIntent());
		assertEquals(List.of(me.getUser_uid()), List.of(chosen.get(0).getUser_uid()));
	}

	@Test
	public void muteAllHidesTheInputOfAMemberAndAMutedMemberLosesIt()
	{
		GroupChattingActivity a = open(peers.gid);
		View inputRow = a.findViewById(R.id.group_chat_input_row);
		// The peer, as owner, turns mute-all on over REST; the open screen must react without
		// being reopened, so the test waits for the input row to disappear.
		assertTrue(HttpRestHelper.isResultOk(peers.rest("1016/24/27", Map.of("g_id", peers.gid, "mute_all", true))));
		waitFor(() -> inputRow.getVisibility() == View.GONE);
		assertEquals(a.getString(R.string.group_mute_all_tip), text(a, R.id.group_mute_all_tip_text));
		// The send button still takes the click, but it is refused with the mute-all tip as a
		// toast.
		click(a, R.id.multi_chatting_list_view_sendBtn);
		assertEquals(a.getString(R.string.group_mute_all_tip), ShadowToast.getTextOfLatestToast());

		peers.rest("1016/24/27", Map.of("g_id", peers.gid, "mute_all", false));
		waitFor(() -> inputRow.getVisibility() == View.VISIBLE);
		// After mute-all is turned off, muting only the app user's uid hides the row again, now
		// with the member-mute tip.
		peers.rest("1016/24/28", Map.of("g_id", peers.gid, "mute_user_uids", List.of(peers.me)));
		waitFor(() -> inputRow.getVisibility() == View.GONE);
		assertEquals(a.getString(R.string.group_mute_member_tip), text(a, R.id.group_mute_all_tip_text));
		// No message was stored for the group, so the send refused under mute-all left nothing
		// behind.
		assertEquals(0, session().getGroupMessagesProvider().getMessages(a, peers.gid).getDataList().size());
	}

	@Test
	public void muteAllKeepsTheInputOfTheOwner()
	{
		// the peer makes me the owner, I turn mute-all on, and the session re-fetches the group
		peers.rest("1016/24/25", Map.of("g_id", peers.gid, "new_owner_uid", peers.me));
		// After the ownership transfer the app user, now owner, turns mute-all on.
		assertTrue(HttpRestHelper.isResultOk(HttpRestHelper.setGroupMuteAll(peers.gid, peers.me, true)));
		// The session holds its own copy of the group, so it is re-fetched and the test waits for
		// the mute-all flag before opening the screen.
		session().getGroupsProvider().refreshGroup(peers.gid);
		await(() -> session().getGroupsProvider().getGroupInfoByGid(peers.gid).isMuteAllOnlyAdminCanSpeak());
		GroupChattingActivity a = open(peers.gid);
		send(a, "我是群主");
		assertEquals("我是群主", peerMessage().get("m").getAsString());
		// As owner the app user keeps the input row and sees no mute tip, even with mute-all on.
		assertEquals(View.VISIBLE, a.findViewById(R.id.group_chat_input_row).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.group_mute_all_tip_tv).getVisibility());
	}

	@Test
	public void groupInfoEntryAndItsLeaveResultCloseTheChat()
	{
		GroupChattingActivity a = open(peers.gid);
		click(a, R.id.widget_title_right_viewGroupInfoBtn);
		// The group info button starts GroupInfoActivity for request code 1007, carrying this
		// group's entity.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1007, r.requestCode);
		assertEquals(GroupInfoActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(peers.gid, ActivityIntents.parseGroupInfoEntity(r.intent).getG_id());
		// A cancelled result leaves the chat open, while result code 2002 finishes it.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(r.intent, 2002, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void worldChatToneSwitchAndSendingCountdown()
	{
		// The world chat has a fixed title from resources, no group info entry and a visible hint
		// row.
		GroupChattingActivity a = open(GroupEntity.WORLD_CHAT_GID);
		assertEquals(a.getString(R.string.world_chat_group_name), text(a, R.id.multi_chatting_list_view_titileView));
		assertEquals(View.GONE, a.findViewById(R.id.widget_title_viewGroupInfoLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.multi_chatting_list_view_userHintForBBS).getVisibility());
		// Each press flips the tone setting stored in GroupPrefs for this group; turning it off
		// shows the closed toast.
		click(a, R.id.multi_chatting_list_view_silenceBtn);
		assertFalse(GroupPrefs.isMsgToneOpen(a, GroupEntity.WORLD_CHAT_GID));
		assertEquals(a.getString(R.string.bbs_group_chatting_msg_tone_closed), ShadowToast.getTextOfLatestToast());
		click(a, R.id.multi_chatting_list_view_silenceBtn);
		assertTrue(GroupPrefs.isMsgToneOpen(a, GroupEntity.WORLD_CHAT_GID));

		send(a, "世界你好");
		assertEquals("世界你好", peerMessage().get("m").getAsString());
		// After a world chat send, a countdown appears and starts at "30".
		waitFor(() -> "30".equals(text(a, R.id.multi_chatting_list_view_prohibitText)));
		// within the 30 seconds a second message is refused
		send(a, "再说一句");
		assertEquals(a.getString(R.string.bbs_send_message_prohibit_hint), ShadowToast.getTextOfLatestToast());
		// Advancing the main looper by 10.5 seconds takes the countdown from 30 to 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals("20", text(a, R.id.multi_chatting_list_view_prohibitText));
		// 20 more seconds brings the total to 30.5 seconds, past the 30-second window: the
		// countdown hides and the cancel toast shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(View.GONE, a.findViewById(R.id.multi_chatting_list_view_prohibitText).getVisibility());
		assertEquals(a.getString(R.string.bbs_send_message_prohibit_cancel), ShadowToast.getTextOfLatestToast());
		// Only the first of the two world chat messages was stored.
		assertEquals(1, session().getGroupMessagesProvider().getMessages(a, GroupEntity.WORLD_CHAT_GID).getDataList().size());
	}

	@Test
	public void anEmptyMessageIsSentOnce()
	{
		GroupChattingActivity a = open(peers.gid);
		// Send with an empty edit box still sends, with an empty "m".
		click(a, R.id.multi_chatting_list_view_sendBtn);
		assertEquals("", peerMessage().get("m").getAsString());
		List<Message> sent = session().getGroupMessagesProvider().getMessages(a, peers.gid).getDataList();
		// Waiting for SENT before counting ensures one click produced exactly one stored message,
		// not a resend.
		waitFor(() -> sent.get(0).getSendStatus() == Message.SEND_STATUS_SENT);
		assertEquals(1, sent.size());
	}

	private GroupChattingActivity open(String gid)
	{
		// setup() takes the activity through create, start and resume; the group id and display
		// name travel in the intent from ActivityIntents.
		return Robolectric.buildActivity(GroupChattingActivity.class
				, ActivityIntents.createGroupChattingIntent(RuntimeEnvironment.getApplication(), gid, "群")).setup().get();
	}

	private static void idle()
	{
		// Runs main looper work posted within 100 ms of virtual time, such as menu layout or a
		// scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void send(Activity a, String text)
	{
		type(a, R.id.multi_chatting_list_view_msgEdit, text);
		click(a, R.id.multi_chatting_list_view_sendBtn);
	}

	/** Opens the plus menu, clicks that item, and returns what it started */
	private static IntentForResult plusItem(Activity a, int label)
	{
		click(a, R.id.multi_chatting_list_view_plusBtn);
		idle();
		// The plus menu is the first child of the bottom content frame, and its buttons are
		// matched by their label text.
		ViewGroup menu = (ViewGroup) ((ViewGroup) a.findViewById(R.id.multi_chatting_list_view_bottomContentFL)).getChildAt(0);
		for (int i = 0; i < menu.getChildCount(); i++)
		{
			if (((Button) menu.getChildAt(i)).getText().toString().equals(a.getString(label)))
				menu.getChildAt(i).performClick();
		}
		// Returns and consumes the last start-for-result, or null if the click started nothing.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Runs the target chooser the chat started, checks that user's row and returns the chooser's result */
	private static Intent chosen(IntentForResult r, String uid)
	{
		// The chooser is a real activity built from the intent the chat started, so its result has
		// the same form the chat receives.
		TargetChooseActivity chooser = Robolectric.buildActivity(TargetChooseActivity.class, r.intent).setup().get();
		ListView list = chooser.findViewById(R.id.target_choose_listView);
		String name = session().getFriendsListProvider().getFriendInfo(uid).getNickname();
		// waitFor keeps polling while the lambda returns null, that is until the list has loaded a
		// row with the user's nickname, and then yields its index.
		shadowOf(list).performItemClick(waitFor(() -> {
			for (int i = 0; i < list.getCount(); i++)
			{
				if (name.equals(list.getItemAtPosition(i)))
					return i;
			}
			return null;
		}));
		chooser.getCustomTitleBar().getRightGeneralButton().performClick();
		// Confirming must end the chooser with RESULT_OK, otherwise the chat would receive no
		// choice.
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		return shadowOf(chooser).getResultIntent();
	}

	private void assertSent(Activity a, IntentForResult r, int requestCode, Intent result, int ty, String m)
	{
		assertEquals(requestCode, r.requestCode);
		// Delivers the result to the chat's onActivityResult, which must then send one message to
		// the peer with type ty, and with text m when m is not null.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, result);
		JsonObject body = peerMessage();
		assertEquals(ty, body.get("ty").getAsInt());
		if (m != null)
			assertEquals(m, body.get("m").getAsString());
	}

	private JsonObject peerMessage()
	{
		// nextPeerMessage returns the fields of the next frame of that type; index 2 is the JSON
		// message body.
		return JsonParser.parseString(peers.nextPeerMessage(TYPE_GROUP_CHAT)[2]).getAsJsonObject();
	}
}
