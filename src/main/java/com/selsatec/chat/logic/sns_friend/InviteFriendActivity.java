package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;

/**
 * 邀请好友界面：属于程序的其它部分，这里只是空界面
 */
public class InviteFriendActivity extends Activity
{
}
