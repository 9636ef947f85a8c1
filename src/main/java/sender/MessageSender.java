/*
 * Every send and resend entry point funnels into send. That method finds or creates the Message by
 * fingerprint in the chat's observable list, builds the IM body for the chat type, and sends it
 * with an ack callback. New messages get a random UUID fingerprint, while resends reuse the old
 * one, so the same list entry is updated rather than duplicated.
 */
package sender;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.chat.im.dto.MsgBody4Guest;
import com.selvanor.chat.im.dto.MsgBodyRoot;
import com.selvanor.chat.im.dto.QuoteMeta;

import im.ImMessageRouter;

import imclient.ImClient;

import java.util.List;
import java.util.Observer;
import java.util.UUID;

import session.AppSession;

/**
 * 发送聊天消息：消息先以“发送中”加入该聊天的消息列表，经IM发出，
 * 服务端应答后标为发送成功（未应答或拒收则为发送失败），然后在主线程上通知afterProcessed（数据为是否成功）
 */
public abstract class MessageSender
{
	/**
	 * 发送文字消息
	 *
	 * @param chatType 0好友、1陌生人、2群
	 * @param toId 对方uid或群id
	 * @param quote 引用的消息，没有时为null
	 * @param atTargets 群聊中被“@”的成员uid（"0"为所有人），没有时为null
	 */
	public static void sendText(Activity activity, int chatType, String toId, Object unused, String msg
			, QuoteMeta quote, List<String> atTargets, Observer afterProcessed)
	{
		send(activity, chatType, toId, Message.TYPE_TEXT, msg, UUID.randomUUID().toString(), quote, atTargets, afterProcessed);
	}

	/**
	 * 发送图片、语音、文件、位置、名片等消息
	 *
	 * @param ty 消息类型（见Message）
	 * @param msg 消息内容（文件的路径、名片的uid等）
	 * @return 加入列表的这条消息
	 */
	public static Message sendContent(Activity activity, int chatType, String toId, int ty, String msg
			, Observer afterProcessed)
	{
		// Returns the list entry at once, before any ack.
		return send(activity, chatType, toId, ty, msg, UUID.randomUUID().toString(), null, null, afterProcessed);
	}

	/**
	 * 重发一条发送失败的文字消息（指纹不变）
	 */
	public static void resendText(Activity activity, int chatType, String toId, Object unused, String msg
			, String msgFingerPrint, Observer afterProcessed)
	{
		// Reusing msgFingerPrint makes send update the existing entry; if none matches, a new text
		// message is added under that fingerprint.
		send(activity, chatType, toId, Message.TYPE_TEXT, msg, msgFingerPrint, null, null, afterProcessed);
	}

	/**
	 * 重发一条发送失败的图片、语音等消息（指纹不变，类型同列表中的原消息；列表中没有时不发）
	 */
	public static void resendMedia(Activity activity, int chatType, String toId, Object unused, String msg
			, String msgFingerPrint, Observer afterProcessed)
	{
		// The type comes from the failed entry, so the caller does not pass it.
		Message failed = findMessage(messagesOf(activity, chatType, toId), msgFingerPrint);
		// No match means nothing is sent and afterProcessed is never called.
		if (failed != null)
			send(activity, chatType, toId, failed.getMsgType(), msg, msgFingerPrint, null, null, afterProcessed);
	}

	private static ArrayListObservable<Message> messagesOf(Activity activity, int chatType, String toId)
	{
		return MyApplication.fromContext(activity).getNetworkManager().getMessagesProvider(chatType).getMessages(activity, toId);
	}

	private static Message findMessage(ArrayListObservable<Message> messages, String fingerPrint)
	{
		for (Message m : messages.getDataList())
		{
			// Linear scan by fingerprint; fingerPrint must be non-null, while entries with a null
			// fingerprint simply do not match.
			if (fingerPrint.equals(m.getFingerPrint()))
				return m;
		}
		return null;
	}

	private static Message send(Activity activity, int chatType, String toId, int ty, String msg, String fingerPrint
			, QuoteMeta quote, List<String> atTargets, Observer afterProcessed)
	{
		AppSession session = MyApplication.fromContext(activity).getNetworkManager();
		// The local user supplies the sender uid and, for guest chats, the nickname, so a
		// logged-in session is required.
		UserEntity me = session.getLocalUserInfo();

		// 新消息加入列表；重发的消息（列表中已有）改回“发送中”
		ArrayListObservable<Message> messages = messagesOf(activity, chatType, toId);
		Message message = findMessage(messages, fingerPrint);
		if (message == null)
		{
			// New entries are outgoing (true), start as sending, and carry the caller's quote.
			message = new Message(fingerPrint, me.getUser_uid(), ty, msg, true, Message.SEND_STATUS_SENDING, quote);
			messages.add(message, true);
		}
		else
		{
			// On a resend the stored quote replaces the argument, so the resent body quotes the
			// same message as before.
			quote = message.getQuote();
			message.setSendStatus(Message.SEND_STATUS_SENDING);
			messages.notifyUpdated(message);
		}

		MsgBodyRoot body;
		int type;
		// chatType 2 is group, 1 is guest and anything else is one-to-one; the IM type chosen here
		// is what ImMessageRouter dispatches on when receiving.
		if (chatType == 2)
		{
			MsgBody4Group groupBody = new MsgBody4Group();
			// @ targets are sent only in group bodies; resends pass null.
			groupBody.setAtTargets(atTargets);
			body = groupBody;
			type = ImMessageRouter.TYPE_GROUP_CHAT;
		}
		else if (chatType == 1)
		{
			MsgBody4Guest guestBody = new MsgBody4Guest();
			// Guest bodies also carry my nickname.
			guestBody.setNickName(me.getNickname());
			body = guestBody;
			type = ImMessageRouter.TYPE_GUEST_CHAT;
		}
		else
		{
			body = new MsgBodyRoot();
			type = ImMessageRouter.TYPE_FRIEND_CHAT;
		}
		body.setF(me.getUser_uid());
		body.setT(toId);
		body.setM(msg);
		body.setTy(ty);
		body.setQuote(quote);

		final Message sent = message;
		// The ack may arrive on any thread, so it is posted to the main looper and list updates
		// and afterProcessed run on the UI thread; fp is ignored and the captured message is
		// updated.
		ImClient.AckListener ack = (fp, ok) -> new Handler(Looper.getMainLooper()).post(() -> {
			// ok true marks the message SENT and false marks it FAILED, and afterProcessed
			// receives ok as its argument.
			sent.setSendStatus(ok ? Message.SEND_STATUS_SENT : Message.SEND_STATUS_FAILED);
			messages.notifyUpdated(sent);
			if (afterProcessed != null)
				afterProcessed.update(null, ok);
		});
		ImClient im = session.getImClient();
		if (im != null)
			im.send(fingerPrint, type, toId, MsgBodyRoot.GSON.toJson(body), ack);
		else
			ack.onAck(fingerPrint, false);
		// When called on the main thread, the returned message is still sending, because the
		// status update is posted.
		return message;
	}
}
