package com.selsatec.chat.logic.chat_root.sendlocation;

import android.app.Activity;

/**
 * 查看位置界面：属于程序的其它部分，这里只是空界面
 */
public class ViewLocationActivity extends Activity
{
}
