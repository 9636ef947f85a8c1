/*
 * Sets up shared process state when the app starts: it stores a static instance, installs a crash
 * handler that chains to the previous default handler, starts crash reporting, builds the shared
 * AppSession and registers an activity counter. When the server root URL is HTTPS, Glide is routed
 * through the shared OkHttp client, and a background thread pings the server to apply its returned
 * config. isAppForeground reads the counter kept by the lifecycle callbacks, and subclasses supply
 * getPackagePrefix.
 */
package com.selsatec.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import http.HttpClientFactory;
import http.ProtocolChecker;

import com.bumptech.glide.Glide;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;
import com.tencent.bugly.crashreport.CrashReport;

import config.AppConfig;
import session.AppSession;

import dialog.DialogHelper;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;

import logging.HttpsLogger;

/**
 * 实现了客户端的全局初始化、全局异常处理等
 */
public abstract class MyApplication extends MultiDexApplication {
	public static int state = -1;
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;

	/**
	 * Set in onCreate just before crashHandler is installed, so the handler can pass the exception
	 * on to the previous default handler.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
	/**
	 * Logs the crash and shows the crash toast, then hands the exception to the previous default
	 * handler so the system still handles it.
	 */
	private Thread.UncaughtExceptionHandler crashHandler = (thread, ex) ->
	{
        // Only a non-null throwable is logged; the toast and the handoff run either way.
        if (ex != null)
        {
            Log.e("_unCaughtExHandler", ex.getMessage(), ex);
        }
        DialogHelper.onAppCrash(MyApplication.this, true);

        // 交给系统默认的异常处理句柄继续处理
        defaultExceptionHandler.uncaughtException(thread, ex);
	};

	/**
	 * 获取包名前缀
	 */
	public abstract String getPackagePrefix();

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Built in onCreate; getNetworkManager returns null if called earlier.
	 */
	private AppSession networkManager = null;

	public AppSession getNetworkManager() {
		return networkManager;
	}

	/**
	 * Created with the object so that onCreate can register it and isAppForeground can read it.
	 */
	private ActivityCountTracker activityTracker = new ActivityCountTracker();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		//全局异常处理句柄
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		//bugly
		CrashReport.initCrashReport(getApplicationContext(), "????????????", false);

		//全局网络管理对象初始化
		networkManager = new AppSession(this);

		// 监听APP前后台状态改变
		registerActivityLifecycleCallbacks(activityTracker);

        // Glide loads GlideUrl through the shared OkHttp client only for an HTTPS server; on
        // failure it is logged and Glide keeps its default loader.
        if (ProtocolChecker.isHttpsUrl(AppConfig.HTTP_SERVER_ROOT_URL))
	        {
			try
			{
				Log.i(HttpsLogger.class.getSimpleName(), "【HTTPS】将为Glide启用https设置，HTTP_SERVER_ROOT_URL=" + AppConfig.HTTP_SERVER_ROOT_URL);
				Glide.get(this).getRegistry()
						.replace(GlideUrl.class,  InputStream.class , new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(HttpClientFactory.getHttpClient()));
			}
			catch (Exception e)
			{
				Log.e(MyApplication.class.getSimpleName(), e.getMessage(), e);
			}
		}

		// 在独立线程中请求服务端并应用其返回的配置
		new Thread(()->{
				try
				{
					DataFromServer ds = HttpRestHelper.pingServer();
					// Config is applied only for a successful reply with a non-null return value,
					// which is cast to String.
					if (ds != null && ds.isSuccess() && ds.getReturnValue() != null)
					{
						//处理/重置服务端配置
						HttpRestHelper.applyServerConfig((String)ds.getReturnValue());
					}
				}
				catch (Exception e)
				{
					Log.w(MyApplication.class.getSimpleName(), "连接服务端或应用其配置失败：" + e.getMessage(), e);
				}
			}).start();
    }

    public boolean isAppForeground()
    {
	    // Above zero means some activity has been started and not yet stopped; for example A
	    // started (1), B started (2), A stopped (1) still counts as foreground.
	    return activityTracker != null && activityTracker.getActivityCount()> 0;
    }

	public static MyApplication fromContext(Context context)
	{
		// Throws ClassCastException if the application context is not a MyApplication.
		return (MyApplication)context.getApplicationContext();
	}

	/**
	 * Only onActivityStarted and onActivityStopped change the count; the other callbacks just log
	 * it.
	 */
	private class ActivityCountTracker implements Application.ActivityLifecycleCallbacks
	{
		private int activityCount = 0;

		public int getActivityCount()
		{
			return this.activityCount;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivityCreated "
							+ "（mActivityCount=" + activityCount + "）");
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivityDestroyed "
							+ "（mActivityCount=" + activityCount + "）");
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivityPaused "
							+ "（mActivityCount=" + activityCount + "）");
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivityResumed "
							+ "（mActivityCount=" + activityCount + "）");
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivitySaveInstanceState "
							+ "（mActivityCount=" + activityCount + "）");
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
			// Each start adds one, and the matching stop takes it away again.
			this.activityCount++;
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivityStarted【注意】"
							+ "（mActivityCount=" + activityCount + "）");
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
			// When the last visible activity stops, the count returns to 0 and isAppForeground
			// turns false.
			this.activityCount--;
			Log.d("ActivityLifeCallback", "【检测APP前后台状态】onActivityStopped【注意】"
							+ "（mActivityCount=" + activityCount + "）");
		}
	}
}
