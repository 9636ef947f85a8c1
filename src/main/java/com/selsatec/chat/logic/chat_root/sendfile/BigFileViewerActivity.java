package com.selsatec.chat.logic.chat_root.sendfile;

import android.app.Activity;

/**
 * 大文件查看界面：属于程序的其它部分，这里只是空界面
 */
public class BigFileViewerActivity extends Activity
{
}
