/*
 * Hides the soft keyboard of the window that holds the given view.
 */
package uikit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public abstract class KeyboardUtils
{
	/** 收起view所在窗口的软键盘 */
	public static void hideSoftInput(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's window token is used, so any view attached to that window works.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
