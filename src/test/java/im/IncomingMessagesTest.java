/*
 * Tests how the app handles incoming messages, from start to finish. Each test builds a fresh
 * ImPeers fixture: the app logged in as me, a connected peer, and a group the two share. The peer
 * then sends IM messages or REST requests. The test polls the session's providers, the posted
 * notifications and the captured local broadcasts until the expected state appears. Delivery runs
 * on background threads and comes back through the paused main looper, so every check goes through
 * await, which idles the looper between polls.
 */
package im;

import static im.ImMessageRouter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.ImPeers.await;
import static testutil.ImPeers.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.broadcast.ActivityIntents;

import broadcast.FriendRequestAlert;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.GiftManager;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallComeActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallOutActivity;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import imclient.ImClient;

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
import org.robolectric.shadows.ShadowToast;

import session.RemindersProvider;
import testutil.ImPeers;

/**
 * Every MessageDispatcher handler family, reached through the IM link from messages the other user sends or the
 * server stand-in pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessagesTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds the actions of local broadcasts caught by receivers that listen registered, in arrival
	 * order. Repeats are kept, so tests check with contains rather than with counts.
	 */
	private final List<String> broadcasts = new ArrayList<>();
	private ImPeers peers;

	@Before
	public void setUp()
	{
		// Each test gets new random users and a new group, so the chat lists it reads start empty.
		peers = new ImPeers();
	}

	@After
	public void tearDown()
	{
		// Releases the app session and waits for the threads the release starts, then drops the
		// peer's link, so nothing from this test runs into the next.
		peers.close();
	}

	@Test
	public void groupAndWorldChatMessages()
	{
		// The body has f set to the peer, t set to the group, and the ty value as given (see
		// body).
		peers.send(TYPE_GROUP_CHAT, peers.gid, body(peers.gid, "大家好", 0));
		peers.send(TYPE_GROUP_CHAT, GroupEntity.WORLD_CHAT_GID, body(GroupEntity.WORLD_CHAT_GID, "世界你好", 0));
		// a notice of a group I am not in, and malformed ones, change nothing
		peers.send(TYPE_GROUP_SYSTEM_MT47, peers.me, body("99999", "x", 90));
		peers.send(TYPE_GROUP_SYSTEM_MT48, peers.me, "{oops");
		peers.send(TYPE_INVITED_TO_GROUP, peers.me, "");
		peers.send(TYPE_GROUP_CHAT, peers.gid, body(peers.gid, "还在吗", 0));
		// This message was sent after the notices, so waiting for it also covers them, as long as
		// messages are handled in the order sent. Only after that is the empty chat of 99999 a
		// meaningful check.
		await(() -> messages(2, peers.gid).size() == 2);
		// Chat type 2 reads the group chat list. Index 0 holds the first message the peer sent.
		Message first = messages(2, peers.gid).get(0);
		// The message counts as incoming: its sender is the peer taken from f, not me.
		assertEquals(peers.peer, first.getSenderId());
		assertEquals("大家好", first.getText());
		assertFalse(first.isOutgoing());
		assertEquals("世界你好", messages(2, GroupEntity.WORLD_CHAT_GID).get(0).getText());
		assertTrue(messages(2, "99999").isEmpty());
	}

	@Test
	public void groupNoticesPushedByTheServer()
	{
		// Only these three actions are captured. Each is awaited below to show that the app
		// announced the change.
		listen("__bc_action_group_name_changed__", "__bc_action_group_mute_all_changed__"
				, "__bc_action_group_mute_member_list_changed__");
		// A third user, so that a member can be added and then removed. Its address includes my
		// uid to stay unique for this fixture.
		String other = peers.server.addUser("o" + peers.me + "@test.cn", "psw", "第三人");
		String gid = peers.gid;
		// The members value is a JSON string of rows, each holding the gid and a uid. Adding the
		// third user takes the member count from 2 to 3.
		peers.rest("1016/24/24", Map.of("invite_to_gid", gid, "invite_nickname", "朋友", "members", "[[\"" + gid + "\",\"" + other + "\",\"\"]]"));
		// group() looks the group up again on every poll, so a replaced entry is still seen.
		await(() -> "3".equals(group().getG_member_count()));
		peers.rest("1016/24/8", Map.of("group_name", "新群名", "gid", gid));
		await(() -> "新群名".equals(group().getG_name()) && broadcasts.contains("__bc_action_group_name_changed__"));
		peers.rest("1016/24/27", Map.of("g_id", gid, "mute_all", true));
		await(() -> group().isMuteAllOnlyAdminCanSpeak() && broadcasts.contains("__bc_action_group_mute_all_changed__"));
		// Nothing is checked right after this request. Its broadcast is awaited later, together
		// with the message count.
		peers.rest("1016/24/28", Map.of("g_id", gid, "mute_user_uids", List.of(peers.me)));
		peers.rest("1016/24/22", Map.of("g_id", gid, "g_notice", "明天开会"));
		// Removing the same row brings the member count back to 2.
		peers.rest("1016/24/23", Map.of("gid", gid, "members", "[[\"" + gid + "\",\"" + other + "\",\"\"]]"));
		await(() -> "2".equals(group().getG_member_count()));
		// Makes me the group owner. This is the last request, so its system message comes last.
		peers.rest("1016/24/25", Map.of("g_id", gid, "new_owner_uid", peers.me));
		// MT49, the rename, MT47, MT48 and MT50 are system messages in the group's chat
		await(() -> messages(2, gid).size() == 5 && broadcasts.contains("__bc_action_group_mute_member_list_changed__"));
		for (Message m : messages(2, gid))
			assertEquals(Message.TYPE_SYSTEM, m.getMsgType());
		// Index 4 is the last of the five system messages, the one for the ownership transfer.
		assertTrue(messages(2, gid).get(4).getText().contains("群主转让"));
	}

	@Test
	public void invitedToANewGroup()
	{
		// The members list holds only my uid. The test then takes the new group as index 1 of my
		// group ids, with the fixture's group at index 0.
		peers.rest("1016/24/7", Map.of("members", "[{\"user_uid\":\"" + peers.me + "\"}]"));
		await(() -> notifications().size() == 1);
		String gid = peers.server.getGroupIds(peers.me).get(1);
		assertNotNull(session().getGroupsProvider().getGroupInfoByGid(gid));
		assertTrue(messages(2, gid).get(0).getText().endsWith("邀请您加入了群聊"));
		// The content intent is a PendingIntent. The shadow returns the intent it wraps, which
		// must open the group chat for the new gid.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(GroupChattingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(gid, ActivityIntents.parseGroupChattingArgs(open).get(0));
	}

	@Test
	public void presenceOfFriends()
	{
		// The friend entry is the object the app keeps, so its online flag and nickname change in
		// place as presence messages arrive.
		UserEntity friend = session().getFriendsListProvider().getFriendInfo(peers.peer);
		assertTrue(friend.isOnline());
		// Closing the peer's link is what makes the app see the friend go offline.
		peers.peerClient.close();
		await(() -> !friend.isOnline());
		// Set locally, so the test can tell when a freshly fetched profile replaces it.
		friend.setNickname("旧昵称");
		ImClient again = peers.connect(peers.peer, peers.peerToken);
		// online again, and the profile fetched since then replaces the stale nickname
		await(() -> friend.isOnline() && !"旧昵称".equals(friend.getNickname()));
		again.close();
	}

	@Test
	public void friendGuestAndGiftMessages()
	{
		// For a friend message, t is my uid. The message is stored in chat type 0 under the peer's
		// id.
		peers.send(TYPE_FRIEND_CHAT, peers.me, body(peers.me, "你好", 0));
		Map<String, Object> guest = body(peers.me, "在吗", 0);
		// A guest message also carries a nickName and is stored in chat type 1.
		guest.put("nickName", "游客");
		peers.send(TYPE_GUEST_CHAT, peers.me, guest);
		await(() -> messages(0, peers.peer).size() == 1 && messages(1, peers.peer).size() == 1);
		assertEquals("你好", messages(0, peers.peer).get(0).getText());
		assertNotNull(messages(0, peers.peer).get(0).getFingerPrint());
		assertEquals("在吗", messages(1, peers.peer).get(0).getText());
		// a friend's body that does not parse is dropped, with no error
		MessageDispatcher.handleOneToOneChatMessage(context, peers.peer, "fp", "{bad", null, null);
		// The bad body added nothing; the count is still one.
		assertEquals(1, messages(0, peers.peer).size());

		// the first gift loads the package held, the next one the catalogue and adds the gift
		GiftInPackageMeta held = GiftManager.getInstance().getHeldGifts(false, context);
		// ty 3 with m set to rose is the gift message. Its m is the key that getCount looks up.
		peers.send(TYPE_FRIEND_CHAT, peers.me, body(peers.me, "rose", 3));
		await(held::isHasLoaded);
		peers.send(TYPE_FRIEND_CHAT, peers.me, body(peers.me, "rose", 3));
		await(() -> held.getCount("rose") == 1);
	}

	@Test
	public void friendRequestsAcceptedAndRejected()
	{
		listen(FriendRequestAlert.ACTION);
		// The request time goes in ex10, and the reminder keeps it as its time.
		UserEntity requester = new UserEntity().setUser_uid(peers.peer).setNickname("朋友");
		requester.setEx10("1700000000000");
		peers.send(TYPE_FRIEND_REQUEST, peers.me, requester);
		await(() -> notifications().size() == 1);
		// This request is the first reminder in the list.
		RemindersProvider.Reminder r = session().getRemindersProvider().getReminders().getDataList().get(0);
		assertEquals(1700000000000L, r.getTime());
		assertTrue(session().getFriendRequestNotice().isUnread());

		UserEntity newFriend = new UserEntity().setUser_uid("777").setNickname("新朋友");
		// User 777 is unknown to the app. Accepting the request adds it as a friend and puts a
		// first message in its friend chat.
		peers.send(TYPE_FRIEND_REQUEST_ACCEPTED, peers.me, newFriend);
		peers.send(TYPE_FRIEND_REQUEST_REJECTED, peers.me, requester);
		// The two answers together post the second notification and the FriendRequestAlert
		// broadcast.
		await(() -> broadcasts.contains(FriendRequestAlert.ACTION) && notifications().size() == 2);
		assertNotNull(session().getFriendsListProvider().getFriendInfo("777"));
		assertEquals(context.getString(R.string.sns_friend_request_process_form_agree_request_complete)
				, messages(0, "777").get(0).getText());
		// The rejection is stored as the second reminder.
		assertEquals(RemindersProvider.KIND_FRIEND_REJECTED
				, session().getRemindersProvider().getReminders().getDataList().get(1).getKind());
	}

	@Test
	public void outgoingVideoCall()
	{
		// setup runs the activity's lifecycle, during which it sends the call request to the peer.
		VideoCallOutActivity call = Robolectric.buildActivity(VideoCallOutActivity.class
				, ActivityIntents.createVideoCallOutIntent(context, peers.peer)).setup().get();
		// Element 2 of a peer record is its data. Here it names me as the caller.
		assertEquals(peers.me, peers.nextPeerMessage(TYPE_VIDEO_CALL_REQUEST)[2]);
		peers.send(TYPE_VIDEO_CALL_SWITCH_TO_AUDIO, peers.me, peers.peer);
		// The switch to audio is shown only as a toast.
		await(() -> context.getString(R.string.video_call_switched_to_audio).equals(ShadowToast.getTextOfLatestToast()));
		peers.send(TYPE_VIDEO_CALL_REJECTED, peers.me, peers.peer);
		await(call::isFinishing);
	}

	@Test
	public void incomingVideoAndVoiceCalls()
	{
		// An incoming call request first appears as a notification, not as an open screen.
		peers.send(TYPE_VIDEO_CALL_REQUEST, peers.me, peers.peer);
		await(() -> notifications().size() == 1);
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// Opening the screen from the notification's intent makes it the session's current call.
		VideoCallComeActivity call = Robolectric.buildActivity(VideoCallComeActivity.class, open).setup().get();
		assertSame(call, session().getCurrentCall());
		peers.send(TYPE_VIDEO_CALL_CANCEL, peers.me, peers.peer);
		await(call::isFinishing);

		String voice = "{\"uid\":\"" + peers.peer + "\"}";
		// A voice request whose data is not JSON posts nothing, so the valid one that follows
		// makes exactly two notifications.
		peers.send(TYPE_VOICE_CALL_REQUEST, peers.me, "oops");
		peers.send(TYPE_VOICE_CALL_REQUEST, peers.me, voice);
		await(() -> notifications().size() == 2);
		// The second screen reuses the intent from the first notification.
		VideoCallComeActivity next = Robolectric.buildActivity(VideoCallComeActivity.class, open).setup().get();
		peers.send(TYPE_VOICE_CALL_END, peers.me, voice);
		await(next::isFinishing);
		assertEquals(context.getString(R.string.partnet_exit_talk), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a chat body from the peer: f is the sender, t the receiver, m the text or gift, and
	 * ty the kind. It is copied into a HashMap because Map.of is immutable and tests add keys such
	 * as nickName.
	 */
	private Map<String, Object> body(String to, String m, int ty)
	{
		return new java.util.HashMap<>(Map.of("f", peers.peer, "t", to, "m", m, "ty", ty));
	}

	private ArrayList<Message> messages(int chatType, String id)
	{
		// chatType selects the provider: 0 for friend chats, 1 for guest chats and 2 for group
		// chats in these tests.
		return session().getMessagesProvider(chatType).getMessages(context, id).getDataList();
	}

	private GroupEntity group()
	{
		return session().getGroupsProvider().getGroupInfoByGid(peers.gid);
	}

	private List<Notification> notifications()
	{
		// Returns all notifications posted so far, read from Robolectric's shadow of the
		// NotificationManager.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void listen(String... actions)
	{
		IntentFilter filter = new IntentFilter();
		for (String a : actions)
			filter.addAction(a);
		// Registers on the app-wide LocalBroadcastManager, so the receiver hears whatever the app
		// sends through it.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				broadcasts.add(intent.getAction());
			}
		}, filter);
	}
}
