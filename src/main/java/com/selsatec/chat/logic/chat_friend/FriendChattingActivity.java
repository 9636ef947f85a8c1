package com.selsatec.chat.logic.chat_friend;

import android.app.Activity;

/**
 * 好友聊天界面：属于程序的其它部分，这里只是空界面
 */
public class FriendChattingActivity extends Activity
{
}
