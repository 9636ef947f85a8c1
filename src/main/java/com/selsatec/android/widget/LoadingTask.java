/*
 * An AsyncTask that shows a loading dialog while doInBackgroundImpl runs off the main thread.
 * Afterwards, on the main thread, it closes the dialog and either passes a successful
 * DataFromServer's return value to onSuccess or toasts the failure text as a warning. Each
 * AsyncTask step forwards to an Impl method that subclasses can override.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.selvanor.framework.dto.DataFromServer;

/**
 * 执行期间显示"加载中"进度框的异步任务：doInBackgroundImpl返回的DataFromServer
 * 原样交给onPostExecuteImpl，其默认处理在成功时把返回值交给onSuccess
 */
public abstract class LoadingTask extends AsyncTask<Object, Integer, Object>
{
	protected Activity context;
	private final String loadingMsg;
	private ProgressDialog loadingDialog = null;

	public LoadingTask(Activity context, String loadingMsg)
	{
		this.context = context;
		this.loadingMsg = loadingMsg;
	}

	@Override
	protected void onPreExecute()
	{
		onPreExecuteImpl();
	}

	protected void onPreExecuteImpl()
	{
		// If onPreExecuteImpl is overridden without calling super, loadingDialog stays null, so no
		// dialog is shown and none is closed.
		loadingDialog = ProgressDialog.show(context, null, loadingMsg, true, false);
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return doInBackgroundImpl(params);
	}

	protected abstract Object doInBackgroundImpl(Object[] params);

	@Override
	protected void onPostExecute(Object result)
	{
		onPostExecuteImpl(result);
	}

	/**
	 * 关闭进度框；成功时把返回值交给onSuccess，失败时提示失败信息（如网络失败的提示）
	 */
	protected void onPostExecuteImpl(Object result)
	{
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// The result must be a non-null DataFromServer. Any other return from doInBackgroundImpl
		// makes this cast or the isSuccess call throw on the main thread.
		DataFromServer dfs = (DataFromServer) result;
		if (dfs.isSuccess())
			onSuccess(dfs.getReturnValue());
		else
			WidgetUtils.showToast(context, String.valueOf(dfs.getReturnValue()), WidgetUtils.ToastType.WARN);
	}

	protected abstract void onSuccess(Object returnValue);
}
