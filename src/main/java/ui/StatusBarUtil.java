/*
 * Toggles the light-status-bar flag on the activity window's decor view while keeping every other
 * system UI flag.
 */
package ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public abstract class StatusBarUtil
{
	/**
	 * 设置状态栏为浅色背景（图标和文字变为深色），Android 6.0以下不支持
	 */
	public static void setLightStatusBar(Activity activity, boolean light)
	{
		// Below API 23 the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			// OR sets the flag and AND with its complement clears it, leaving the other bits as
			// read.
			decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
