package com.selsatec.chat.logic.sns_group;

import android.app.Activity;

/**
 * 加入群聊界面：属于程序的其它部分，这里只是空界面
 */
public class JoinGroupActivity extends Activity
{
}
