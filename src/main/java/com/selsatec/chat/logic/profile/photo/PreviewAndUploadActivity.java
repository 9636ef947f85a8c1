package com.selsatec.chat.logic.profile.photo;

import android.app.Activity;

/**
 * 照片预览并上传界面：属于程序的其它部分，这里只是空界面
 */
public class PreviewAndUploadActivity extends Activity
{
}
