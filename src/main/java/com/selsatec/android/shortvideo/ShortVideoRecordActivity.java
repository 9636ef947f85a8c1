package com.selsatec.android.shortvideo;

import android.app.Activity;

/**
 * 短视频录制界面：属于程序的其它部分，这里只是空界面
 */
public class ShortVideoRecordActivity extends Activity
{
}
