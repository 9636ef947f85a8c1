package com.selsatec.chat.logic.qrcode;

import android.app.Activity;

/**
 * 扫描二维码界面：属于程序的其它部分，这里只是空界面
 */
public class QRCodeScanActivity extends Activity
{
}
