package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;

/**
 * 查找好友界面：属于程序的其它部分，这里只是空界面
 */
public class FindFriendFormActivity extends Activity
{
}
