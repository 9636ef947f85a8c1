package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Intent;

import com.selsatec.chat.MyApplication;

import app.chat.broadcast.ActivityIntents;

/**
 * 聊天信息界面：属于程序的其它部分，这里只是空界面；群聊信息界面用到其查找、清空聊天记录
 */
public class ChatInfoActivity extends Activity
{
	/**
	 * 打开本界面查找该聊天的聊天记录
	 *
	 * @param chatType 聊天类型，随Intent（"__chatType__"）交给本界面
	 * @param id 好友uid或群id
	 */
	public static void searchHistory(Activity activity, int chatType, String id)
	{
		Intent i = ActivityIntents.createChatInfoIntent(activity, id, null);
		i.putExtra("__chatType__", chatType);
		activity.startActivity(i);
	}

	/**
	 * 清空该聊天的聊天记录（会话中的消息）
	 *
	 * @param chatType 会话类型，9为群聊
	 */
	public static void clearHistory(Activity activity, int chatType, String id)
	{
		if (chatType == 9)
			MyApplication.fromContext(activity).getNetworkManager().getChatDataProvider().clearGroupData(id);
	}
}
