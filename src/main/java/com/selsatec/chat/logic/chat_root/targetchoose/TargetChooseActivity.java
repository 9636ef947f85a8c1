package com.selsatec.chat.logic.chat_root.targetchoose;

import android.app.Activity;

/**
 * 选择发送对象界面：属于程序的其它部分，这里只是空界面
 */
public class TargetChooseActivity extends Activity
{
}
