/*
 * Provides the app's dialog builder, which extends the platform AlertDialog.Builder so that
 * chained calls keep returning the subclass.
 */
package com.selsatec.android.widget.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 程序统一的提示对话框，由AlertDialogBuilder创建
 */
public class CustomAlertDialog
{
	/**
	 * 对话框构建器：除系统Builder的方法外，addPositiveButton加确认按钮、addButton加另一个按钮
	 */
	public static class AlertDialogBuilder extends AlertDialog.Builder
	{
		public AlertDialogBuilder(Context context)
		{
			super(context);
		}

		@Override
		public AlertDialogBuilder setTitle(int titleId)
		{
			// Overriding with the subclass as the return type lets calls such as
			// setTitle(...).addPositiveButton(...) chain without a cast.
			super.setTitle(titleId);
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(int messageId)
		{
			super.setMessage(messageId);
			return this;
		}

		public AlertDialogBuilder addPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			super.setPositiveButton(textId, listener);
			return this;
		}

		public AlertDialogBuilder addButton(int textId, DialogInterface.OnClickListener listener)
		{
			// The extra button is the platform's negative button, so a builder holds only one
			// addButton and a second call replaces the first.
			super.setNegativeButton(textId, listener);
			return this;
		}
	}
}
