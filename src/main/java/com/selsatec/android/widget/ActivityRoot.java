/*
 * Base class for the app's screens. onCreate runs initDataFromIntent, initViews and initListeners
 * in that order, so views can use the parsed intent data and listeners can use the views found.
 * Titles given to setTitle also go to the CustomTitleBar whose id a subclass stores in
 * customTitleBarResId. goHomeOnBack turns the Back key into sending the task to the background.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selsatec.chat.MyApplication;

import session.AppSession;

/**
 * 所有界面的基类：onCreate中依次执行initDataFromIntent、initViews、initListeners；
 * 子类把标题栏的id赋给customTitleBarResId后，setTitle的标题即显示在其中
 */
public class ActivityRoot extends FragmentActivity
{
	/** 布局中CustomTitleBar的id（在setContentView之前赋值），0表示没有标题栏 */
	protected int customTitleBarResId = 0;
	/** 为true时按返回键回到系统桌面（本界面及程序保留），而不是关闭本界面 */
	protected boolean goHomeOnBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initViews(savedInstanceState);
		initListeners();
	}

	/** 解析Intent传入的参数 */
	protected void initDataFromIntent()
	{
	}

	/** 设置布局、查找各view */
	protected void initViews(Bundle savedInstanceState)
	{
	}

	/** 设置各view的事件监听 */
	protected void initListeners()
	{
	}

	public CustomTitleBar getCustomTitleBar()
	{
		// The bar is looked up on every call, so the result is null both when no id is set and
		// before setContentView has added the bar.
		return customTitleBarResId == 0 ? null : (CustomTitleBar) findViewById(customTitleBarResId);
	}

	public void setTitleBarVisible(boolean visible)
	{
		CustomTitleBar titleBar = getCustomTitleBar();
		if (titleBar != null)
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		// Activity.setTitle ends up here, and this is how titles reach the custom bar.
		super.onTitleChanged(title, color);
		CustomTitleBar titleBar = getCustomTitleBar();
		if (titleBar != null)
			titleBar.setTitle(title);
	}

	@Override
	public void onBackPressed()
	{
		if (goHomeOnBack)
			moveTaskToBack(true);
		else
			super.onBackPressed();
	}

	public String getStringRes(int resId)
	{
		return getString(resId);
	}

	public Activity getThisActivity()
	{
		return this;
	}

	public AppSession getNetworkManager()
	{
		return MyApplication.getInstance().getNetworkManager();
	}
}
