/*
 * Answers per-chat local questions: pinned state comes from ConversationCache, and clearing a
 * group empties its list in the group messages provider reached through the application object.
 */
package session;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.ConversationCache;

/**
 * 各聊天的本地数据：是否置顶、群的聊天消息
 */
public class ChatDataProvider
{
	private final Context context;

	public ChatDataProvider(Context context)
	{
		this.context = context;
	}

	/**
	 * @param chatType 会话类型（9为群聊）
	 */
	public boolean isTop(int chatType, String id)
	{
		return ConversationCache.isTop(context, chatType, id);
	}

	/** 清除该群的聊天消息（清空聊天记录、退群或解散群时） */
	public void clearGroupData(String gid)
	{
		// getMessages creates an empty list when the group had none, so this call never meets a
		// null list.
		MyApplication.fromContext(context).getNetworkManager().getGroupMessagesProvider().getMessages(context, gid).reset(null);
	}
}
