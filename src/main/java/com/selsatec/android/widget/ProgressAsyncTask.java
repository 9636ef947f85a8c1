/*
 * An AsyncTask with an optional progress dialog; a null message means no dialog.
 * doInBackgroundImpl returns null unless it is overridden. In onPostExecute the dialog is closed
 * and a DataFromServer result is unwrapped before onPostExecuteImpl receives it.
 */
package com.selsatec.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selvanor.framework.dto.DataFromServer;

/**
 * 执行期间显示进度框的异步任务：后台结果若是DataFromServer，
 * 成功时把其返回值、失败时把null交给onPostExecuteImpl
 */
public abstract class ProgressAsyncTask extends AsyncTask<Object, Integer, Object>
{
	protected Context context;
	private final String progressMsg;
	private ProgressDialog progressDialog = null;

	/**
	 * @param progressMsg 进度框的提示文字，null表示不显示进度框
	 */
	public ProgressAsyncTask(Context context, String progressMsg)
	{
		this.context = context;
		this.progressMsg = progressMsg;
	}

	@Override
	protected void onPreExecute()
	{
		if (progressMsg != null)
			progressDialog = ProgressDialog.show(context, null, progressMsg, true, false);
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return doInBackgroundImpl(params);
	}

	protected Object doInBackgroundImpl(Object... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		// A success passes getReturnValue(), a failure passes null, and any other result passes
		// unchanged. As a result, a failure and a success whose value is null both arrive as null.
		if (result instanceof DataFromServer dfs)
			result = dfs.isSuccess() ? dfs.getReturnValue() : null;
		onPostExecuteImpl(result);
	}

	protected abstract void onPostExecuteImpl(Object result);
}
