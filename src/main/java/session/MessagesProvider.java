/*
 * Maps a chat id to its observable message list, creating lists lazily; the session keeps three of
 * these, one per chat type.
 */
package session;

import android.content.Context;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.logic.chat_root.model.Message;

import java.util.HashMap;

/**
 * 各聊天对象（好友、陌生人或群）的聊天消息列表，在内存中
 */
public class MessagesProvider
{
	private final HashMap<String, ArrayListObservable<Message>> messages = new HashMap<String, ArrayListObservable<Message>>();

	/**
	 * 与该聊天对象的消息列表，没有时新建一个空的（从不返回null）
	 *
	 * @param id 好友uid或群id
	 */
	public synchronized ArrayListObservable<Message> getMessages(Context context, String id)
	{
		ArrayListObservable<Message> list = messages.get(id);
		// Doing the check and the put under one lock makes two threads asking for the same new id
		// receive the same list instance.
		if (list == null)
		{
			list = new ArrayListObservable<Message>();
			messages.put(id, list);
		}
		return list;
	}
}
