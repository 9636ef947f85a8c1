/*
 * Adds entries to the per-user message list kept by the app session. The list is chosen by chat
 * type (friend or stranger) and by the peer's uid. Observers of that list hear of the new entry
 * only when notify is true.
 */
package chat;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.QuoteMeta;

import session.AppSession;

/**
 * 好友、陌生人聊天消息的存入
 */
public abstract class ChatMessageProvider
{
	/**
	 * 把一条消息加入与该用户的聊天消息列表
	 *
	 * @param chatType 0好友、1陌生人
	 * @param fingerPrint 消息指纹
	 * @param uid 聊天对象的uid
	 * @param nickname 聊天对象的昵称
	 * @param ty 消息内容类型
	 * @param msg 消息内容
	 * @param sendStatus 消息的发送状态（见Message）
	 * @param notify 是否通知消息列表的观察者
	 * @param incoming 是否为收到的消息（否则为我发出的）
	 * @param quote 消息体（其引用的消息）
	 */
	public static void addMessage(Context context, int chatType, String fingerPrint, String uid, String nickname
			, int ty, String msg, int sendStatus, boolean notify, boolean incoming, QuoteMeta quote)
	{
		AppSession session = MyApplication.fromContext(context).getNetworkManager();
		// The sender is the peer for incoming messages and the logged-in user for outgoing ones.
		// The same flag, negated, is passed to Message as its fifth argument.
		String senderId = incoming ? uid : session.getLocalUserInfo().getUser_uid();
		session.getMessagesProvider(chatType).getMessages(context, uid)
				.add(new Message(fingerPrint, senderId, ty, msg, !incoming, sendStatus, quote), notify);
	}

	/**
	 * 在与该用户的聊天消息列表中加入一条系统提示
	 */
	public static void addSystemMessage(Context context, int chatType, String uid, String name, String text
			, int sendStatus, boolean notify, boolean incoming)
	{
		// A system line has type Message.TYPE_SYSTEM, and its fingerprint, sender and quote are
		// all null.
		MyApplication.fromContext(context).getNetworkManager().getMessagesProvider(chatType).getMessages(context, uid)
				.add(new Message(null, null, Message.TYPE_SYSTEM, text, !incoming, sendStatus, null), notify);
	}
}
