package com.selsatec.chat.logic.chat_guest;

import android.app.Activity;

/**
 * 陌生人临时聊天界面：属于程序的其它部分，这里只是空界面
 */
public class TempChattingActivity extends Activity
{
}
