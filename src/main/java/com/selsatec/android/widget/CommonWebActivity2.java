/*
 * Opens a URL in a WebView and shows its title in the custom title bar. Both values come from the
 * intent built by ActivityIntents.createCommonWebIntent.
 */
package com.selsatec.android.widget;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsatec.chat.R;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;

/**
 * 通用网页界面：在WebView中打开ActivityIntents.createCommonWebIntent传入的网址，标题显示在标题栏
 */
public class CommonWebActivity2 extends ActivityRoot
{
	private String url = null;
	private String title = null;

	@Override
	protected void initDataFromIntent()
	{
		ArrayList args = ActivityIntents.parseCommonWebArgs(getIntent());
		// Index 0 holds the URL and index 1 holds the title.
		url = (String) args.get(0);
		title = (String) args.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The bar id has to be set before setTitle so that ActivityRoot's onTitleChanged can find
		// the bar and show the title.
		customTitleBarResId = R.id.common_web_title_bar;
		setContentView(R.layout.common_web);
		setTitle(title);

		WebView webView = (WebView) findViewById(R.id.common_web_view);
		// 页面内的链接仍在本界面中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
