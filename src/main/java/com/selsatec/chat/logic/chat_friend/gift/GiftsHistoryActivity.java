package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;

/**
 * 礼物记录界面：属于程序的其它部分，这里只是空界面
 */
public class GiftsHistoryActivity extends Activity
{
}
