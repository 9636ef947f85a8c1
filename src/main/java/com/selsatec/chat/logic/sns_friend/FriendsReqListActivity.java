package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;

/**
 * 加好友请求列表界面：属于程序的其它部分，这里只是空界面
 */
public class FriendsReqListActivity extends Activity
{
}
