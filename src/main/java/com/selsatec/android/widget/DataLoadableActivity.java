/*
 * An activity that loads its data right after ActivityRoot's setup. loadData runs queryData on a
 * background thread, then on the main thread passes a successful return value to refreshToView or
 * shows the failure text as a warning toast. loadData can be called again later to reload.
 */
package com.selsatec.android.widget;

import android.os.Bundle;

import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 需要从服务端加载数据的界面：界面建好后自动加载一次（loadData），
 * queryData在后台线程中执行，其返回值在主线程中交给refreshToView显示
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the views from initViews already exist when
		// refreshToView is called.
		loadData(false);
	}

	/**
	 * 开始（重新）加载数据。
	 *
	 * @param showProgress 加载期间是否显示进度框
	 */
	public void loadData(boolean showProgress)
	{
		// A null message skips the progress dialog, as on the first load here.
		new ProgressAsyncTask(this, showProgress ? getStringRes(R.string.general_loading) : null)
		{
			private DataFromServer dfs = null;

			@Override
			protected Object doInBackgroundImpl(Object... params)
			{
				// The result is kept in a field instead of being returned, because
				// ProgressAsyncTask would turn a failed result into null and the error text
				// toasted below would be lost.
				dfs = queryData();
				return null;
			}

			@Override
			protected void onPostExecuteImpl(Object unused)
			{
				// 返回null表示本界面没有要加载的数据
				if (dfs == null)
					return;
				if (dfs.isSuccess())
					refreshToView(dfs.getReturnValue());
				else
					WidgetUtils.showToast(context, String.valueOf(dfs.getReturnValue()), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}

	/** 在后台线程中查询数据，返回null表示没有要加载的数据 */
	protected abstract DataFromServer queryData(String... params);

	/** 在主线程中显示查询成功后的返回值（DataFromServer.getReturnValue()） */
	protected abstract void refreshToView(Object returnValue);
}
