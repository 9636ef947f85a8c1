/*
 * Fragment base whose onCreateView runs initViewModel, then createContentView, then initListeners,
 * so listeners can use both the ViewModel and the views. reloadData and onDataLoadFinished share
 * one loading dialog. reloadData scrolls the list to the top and shows the dialog, and the
 * subclass closes it by calling onDataLoadFinished once new data arrives.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;

/**
 * 需要加载数据的Fragment：创建界面时依次执行initViewModel、createContentView、initListeners；
 * 数据由子类加载（如经ViewModel），收到数据后子类调用onDataLoadFinished
 */
public abstract class DataLoadableFragment extends Fragment
{
	private ProgressDialog loadingDialog = null;

	/** 界面的布局id */
	protected abstract int getLayoutId();

	/** 取得本界面的ViewModel（先于createContentView） */
	public abstract void initViewModel();

	/** 设置各view的事件监听 */
	protected abstract void initListeners();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		initViewModel();
		View contentView = createContentView(inflater, container);
		initListeners();
		return contentView;
	}

	/** 生成界面：默认按getLayoutId()的布局 */
	protected View createContentView(LayoutInflater aLayoutInflater, ViewGroup aContainer)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return aLayoutInflater.inflate(getLayoutId(), aContainer, false);
	}

	/**
	 * 重新加载（如新建了数据后）：列表回到顶部并显示加载中，直到子类收到新数据调用onDataLoadFinished；
	 * 数据由子类随后重新加载（如在onResume中）
	 */
	protected void reloadData(RecyclerView.LayoutManager layoutManager, ARecyclerViewAdapter adapter)
	{
		layoutManager.scrollToPosition(0);
		// Any dialog still open from an earlier reload is closed first, so two quick reloads leave
		// one dialog rather than one that is never closed.
		onDataLoadFinished();
		// The dialog is indeterminate and cannot be cancelled, so it stays until
		// onDataLoadFinished runs.
		loadingDialog = ProgressDialog.show(getHostContext(), null, getString(R.string.general_loading), true, false);
	}

	/** 数据已加载（结束加载中的显示） */
	protected void onDataLoadFinished()
	{
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// With no dialog open, this method does nothing except keep the field null.
		loadingDialog = null;
	}

	public Context getHostContext()
	{
		return getActivity();
	}

	public Activity getHostActivity()
	{
		return getActivity();
	}
}
