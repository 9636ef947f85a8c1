/*
 * searchHistory opens this activity with a "__chatType__" extra. Only when that extra is present
 * does initViews build the search layout; otherwise it returns before setting any layout. The
 * search runs on every text change and rebuilds the list adapter from the session's message
 * stores. clearHistory is a separate static entry point that acts only on group chats.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;

/**
 * 聊天信息界面：属于程序的其它部分，这里只是空界面；群聊信息界面用到其查找、清空聊天记录。
 * 由searchHistory打开（带"__chatType__"）时为查找聊天记录：列出该聊天中内容含所输入文字的消息
 */
public class ChatInfoActivity extends ActivityRoot
{
	/**
	 * 打开本界面查找该聊天的聊天记录
	 *
	 * @param chatType 聊天类型，随Intent（"__chatType__"）交给本界面
	 * @param id 好友uid或群id
	 */
	public static void searchHistory(Activity activity, int chatType, String id)
	{
		// The extra marks the Intent for search mode; initViews checks only whether it is present.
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
		// Only chatType 9 is handled; any other type leaves the history untouched.
		if (chatType == 9)
			MyApplication.fromContext(activity).getNetworkManager().getChatDataProvider().clearGroupData(id);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		if (!getIntent().hasExtra("__chatType__"))
			return;
		customTitleBarResId = R.id.chat_info_search_title_bar;
		setContentView(R.layout.chat_info_search);
		setTitle(R.string.groupchat_groupinfo_search_history);
		// Index 0 of the parsed args is the id whose messages are searched.
		String id = (String) ActivityIntents.parseChatInfoArgs(getIntent()).get(0);
		ListView listView = (ListView) findViewById(R.id.chat_info_search_listView);
		((EditText) findViewById(R.id.chat_info_search_keywordView)).addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				// 该id（好友uid或群id）的消息在会话中按聊天类型（0好友、1陌生人、2群）存放
				ArrayList<String> found = new ArrayList<String>();
				// All three chat-type stores are searched for the same id, and matches are
				// collected in store order.
				for (int chatType = 0; chatType < 3; chatType++)
				{
					for (Message m : getNetworkManager().getMessagesProvider(chatType).getMessages(ChatInfoActivity.this, id).getDataList())
					{
						// An empty keyword matches nothing and clears the list. The match is a
						// case-sensitive substring test, and messages with null text are skipped.
						if (s.length() > 0 && m.getText() != null && m.getText().contains(s))
							found.add(m.getText());
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(ChatInfoActivity.this, android.R.layout.simple_list_item_1, found));
			}
		});
	}
}
