/*
 * Renders the content string from the launching Intent as a square QR code image.
 * initDataFromIntent builds the content, and initViews encodes it and shows the result as a
 * bitmap.
 */
package com.selsatec.chat.logic.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;

/**
 * 二维码显示界面：显示内容为scheme + id（见ActivityIntents.createQrCodeGenerateIntent）的二维码
 */
public class QRCodeGenerateActivity extends ActivityRoot
{
	/** 二维码图片的边长（像素） */
	private static final int SIZE = 480;
	/** 二维码的内容 */
	private String content = null;

	@Override
	protected void initDataFromIntent()
	{
		ArrayList args = ActivityIntents.parseQrCodeGenerateArgs(getIntent());
		// When index 1 is null, the content is index 0 alone; otherwise the two are joined with
		// nothing between them.
		content = args.get(0) + (args.get(1) == null ? "" : (String) args.get(1));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customTitleBarResId = R.id.qrcode_generate_title_bar;
		setContentView(R.layout.qrcode_generate);
		setTitle(R.string.qrcode_generate_title);
		try
		{
			// The encoder returns a SIZE×SIZE bit matrix in which set bits are dark modules.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = matrix.get(i % SIZE, i / SIZE) ? Color.BLACK : Color.WHITE;
			((ImageView) findViewById(R.id.qrcode_generate_imageView))
					.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
		}
		catch (WriterException e)
		{
			// 内容太长，编不成二维码
			throw new IllegalArgumentException(e);
		}
	}
}
