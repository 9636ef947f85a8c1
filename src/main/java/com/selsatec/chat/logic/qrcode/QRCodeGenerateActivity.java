package com.selsatec.chat.logic.qrcode;

import android.app.Activity;

/**
 * 二维码显示界面：属于程序的其它部分，这里只是空界面
 */
public class QRCodeGenerateActivity extends Activity
{
}
