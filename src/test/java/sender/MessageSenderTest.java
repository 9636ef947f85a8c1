/*
 * Tests the send path against the fixture's server. A MainActivity is built first because
 * MessageSender takes an Activity. Each test then sends, polls until the result callback fires,
 * and checks both the stored message's status and the body the peer received.
 */
package sender;

import static org.junit.Assert.*;
import static testutil.ImPeers.await;
import static testutil.ImPeers.session;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.main.MainActivity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.QuoteMeta;

import im.ImMessageRouter;
import imclient.ImClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.ImPeers;

/**
 * The send path: the message joins the chat's list as outgoing, and the server's acknowledgement (or refusal) marks it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest
{
	private ImPeers peers;
	private Activity activity;
	/**
	 * Each send's callback appends its ok flag, so the results appear in the order the sends
	 * finished.
	 */
	private final List<Object> results = new ArrayList<>();

	@Before
	public void setUp()
	{
		peers = new ImPeers();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		peers.close();
	}

	@Test
	public void groupTextIsAcknowledgedAndCarriesQuoteAndAtTargets()
	{
		QuoteMeta quote = new QuoteMeta();
		quote.setQuoteFp("fp-1");
		quote.setQuoteContent("原话");
		// Chat type 2 is a group chat. The quote and the mentioned uids travel in the JSON body
		// sent to the peer.
		MessageSender.sendText(activity, 2, peers.gid, null, "回复", quote, List.of(peers.peer), (o, ok) -> results.add(ok));
		Message m = messages(2, peers.gid).get(0);
		assertTrue(m.isOutgoing());
		// Checked straight after the call: the message is already in the list before any answer
		// arrives.
		assertEquals(Message.SEND_STATUS_SENDING, m.getSendStatus());
		await(() -> !results.isEmpty());
		assertEquals(List.of(true), results);
		assertEquals(Message.SEND_STATUS_SENT, m.getSendStatus());

		// Element 2 of the peer's record is the raw JSON data.
		JsonObject body = JsonParser.parseString(peers.nextPeerMessage(ImMessageRouter.TYPE_GROUP_CHAT)[2]).getAsJsonObject();
		assertEquals("回复", body.get("m").getAsString());
		assertEquals("原话", body.get("quoteContent").getAsString());
		assertEquals(peers.peer, body.getAsJsonArray("atTargets").get(0).getAsString());
	}

	@Test
	public void textToAnOfflineFriendFailsThenIsResent()
	{
		UserEntity friend = session().getFriendsListProvider().getFriendInfo(peers.peer);
		// While the peer is offline the send is not relayed, so the callback reports false and the
		// message is marked failed.
		peers.peerClient.close();
		await(() -> !friend.isOnline());
		MessageSender.sendText(activity, 0, peers.peer, null, "在吗", null, null, (o, ok) -> results.add(ok));
		await(() -> !results.isEmpty());
		Message m = messages(0, peers.peer).get(0);
		assertEquals(Message.SEND_STATUS_FAILED, m.getSendStatus());

		ImClient again = peers.connect(peers.peer, peers.peerToken);
		await(friend::isOnline);
		// The resend reuses the stored fingerprint, so the same message is updated rather than a
		// second one added.
		MessageSender.resendText(activity, 0, peers.peer, null, "在吗", m.getFingerPrint(), (o, ok) -> results.add(ok));
		await(() -> results.size() == 2);
		assertEquals(List.of(false, true), results);
		assertEquals(Message.SEND_STATUS_SENT, m.getSendStatus());
		assertEquals(1, messages(0, peers.peer).size());
		assertEquals("在吗", JsonParser.parseString(peers.nextPeerMessage(ImMessageRouter.TYPE_FRIEND_CHAT)[2])
				.getAsJsonObject().get("m").getAsString());
		again.close();
	}

	private ArrayList<Message> messages(int chatType, String id)
	{
		return session().getMessagesProvider(chatType).getMessages(activity, id).getDataList();
	}
}
