package com.selsatec.chat.logic.main;

import android.app.Activity;

/**
 * 主界面界面：属于程序的其它部分，这里只是空界面
 */
public class MainActivity extends Activity
{
}
