/*
 * Stores a pinned flag per chat in a private SharedPreferences file named "conversation_cache",
 * keyed by chat type and id.
 */
package com.selsatec.chat.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 会话列表的本地设置（SharedPreferences）：哪些聊天置顶
 */
public abstract class ConversationCache
{
	private static SharedPreferences of(Context context)
	{
		return context.getSharedPreferences("conversation_cache", Context.MODE_PRIVATE);
	}

	/**
	 * 设置该聊天是否置顶
	 *
	 * @param chatType 会话类型（9为群聊）
	 * @param id 好友uid或群id
	 * @param name 会话显示的名称
	 */
	public static void setTop(Activity activity, boolean top, int chatType, String id, String name)
	{
		// The key joins type and id, e.g. chatType 9 with id "g1" gives "9:g1"; apply writes in
		// the background.
		of(activity).edit().putBoolean(chatType + ":" + id, top).apply();
	}

	/** 该聊天是否置顶（默认不置顶） */
	public static boolean isTop(Context context, int chatType, String id)
	{
		return of(context).getBoolean(chatType + ":" + id, false);
	}
}
