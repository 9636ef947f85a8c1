/*
 * Behaves exactly like ProgressAsyncTask and passes both constructor arguments straight through.
 */
package com.selsatec.android.widget;

import android.content.Context;

/**
 * 显示进度框的异步任务（同ProgressAsyncTask）
 */
public abstract class ProgressTask extends ProgressAsyncTask
{
	public ProgressTask(Context context, String progressMsg)
	{
		super(context, progressMsg);
	}
}
