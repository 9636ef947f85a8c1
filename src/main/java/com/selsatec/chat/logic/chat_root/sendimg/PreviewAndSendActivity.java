package com.selsatec.chat.logic.chat_root.sendimg;

import android.app.Activity;

/**
 * 图片预览并发送界面：属于程序的其它部分，这里只是空界面
 */
public class PreviewAndSendActivity extends Activity
{
}
