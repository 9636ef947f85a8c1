package com.selsatec.chat.logic.profile.voice;

import android.app.Activity;

/**
 * 个人语音介绍界面：属于程序的其它部分，这里只是空界面
 */
public class PVoiceViewActivity extends Activity
{
}
