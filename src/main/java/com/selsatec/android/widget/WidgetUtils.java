/*
 * Static helpers for showing toasts and for setting view margins and sizes in pixels.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 界面小工具
 */
public final class WidgetUtils
{
	/** 提示的类型：成功、警告、一般信息、无 */
	public enum ToastType
	{
		OK, WARN, INFO, NONE
	}

	private WidgetUtils()
	{
	}

	/** 显示一条提示；警告类的提示显示得久一些 */
	public static void showToast(Context context, String text, ToastType type)
	{
		// WARN shows for LENGTH_LONG, while OK, INFO and NONE all use LENGTH_SHORT.
		Toast.makeText(context, text, type == ToastType.WARN ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void setMargins(View view, int left, int top, int right, int bottom)
	{
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
			// The params are changed in place, so a new layout pass has to be requested. Views
			// whose params carry no margins are left as they are.
			view.requestLayout();
		}
	}

	public static int dip2px(Context context, float dp)
	{
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density 1.5
		// gives 15.5 and becomes 15, while at density 2.75 it gives 28.0 and becomes 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setHeight(View view, int px)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null)
		{
			lp.height = px;
			// Views that have no layout params yet are left untouched.
			view.setLayoutParams(lp);
		}
	}
}
