/*
 * Keeps two switches for each group, the new-message tone and whether member nicknames show in
 * chat, in a separate private SharedPreferences file per group id. Both switches read as true
 * until a setter has stored false.
 */
package app.chat.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各群的本地设置（每个群一个SharedPreferences）：新消息提示音、聊天中是否显示群成员昵称
 */
public abstract class GroupPrefs
{
	private static final String KEY_MSG_TONE_OPEN = "msg_tone_open";
	private static final String KEY_SHOW_NICKNAME = "show_nickname";

	private static SharedPreferences of(Context context, String gid)
	{
		// Each gid gets its own file, so gid "123" reads and writes "group_prefs_123", and one
		// group's values never touch another's.
		return context.getSharedPreferences("group_prefs_" + gid, Context.MODE_PRIVATE);
	}

	/** 该群的新消息是否提示（默认提示，关闭即消息免打扰） */
	public static boolean isMsgToneOpen(Context context, String gid)
	{
		return of(context, gid).getBoolean(KEY_MSG_TONE_OPEN, true);
	}

	public static void setMsgToneOpen(Context context, boolean open, String gid)
	{
		// apply() updates the in-memory values at once and writes the file in the background, so a
		// read straight after this already sees the new value.
		of(context, gid).edit().putBoolean(KEY_MSG_TONE_OPEN, open).apply();
	}

	/** 该群的聊天中是否显示群成员的昵称（默认显示） */
	public static boolean isShowNickname(Context context, String gid)
	{
		return of(context, gid).getBoolean(KEY_SHOW_NICKNAME, true);
	}

	public static void setShowNickname(Context context, boolean show, String gid)
	{
		of(context, gid).edit().putBoolean(KEY_SHOW_NICKNAME, show).apply();
	}
}
