/*
 * Base RecyclerView adapter over a raw List. It takes the item count from that list and lets
 * subclasses update the empty-state display after each list replacement. It also wires a click on
 * each bound row to the shared OnItemClickListener. Subclasses create holders from itemLayoutId
 * and must call super in onBindViewHolder for clicks to work.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List为数据的RecyclerView适配器：点击某项时回调OnItemClickListener；子类用itemLayoutId布局
 * 实现onCreateViewHolder，数据换过后在updateEmptyState中更新无数据时的显示
 */
public abstract class ARecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/** 列表项的点击 */
	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}

	protected Activity activity;
	protected LayoutInflater layoutInflater;
	/** 列表项的布局id */
	protected int itemLayoutId;
	protected List dataList = new ArrayList();
	private final OnItemClickListener onItemClickListener;

	public ARecyclerViewAdapter(Activity activity, int itemLayoutId, OnItemClickListener onItemClickListener)
	{
		this.activity = activity;
		this.itemLayoutId = itemLayoutId;
		this.layoutInflater = activity.getLayoutInflater();
		this.onItemClickListener = onItemClickListener;
	}

	public List getDataList()
	{
		return dataList;
	}

	/** 换成新的数据（显示需再notifyDataSetChanged），并更新无数据时的显示 */
	public void setDataList(List dataList)
	{
		// The reference is swapped rather than copied, and the RecyclerView is not told, so
		// callers follow up with notifyDataSetChanged.
		this.dataList = dataList;
		updateEmptyState();
	}

	/** 按有无数据更新界面（如无数据时显示的提示） */
	protected abstract void updateEmptyState();

	@Override
	public int getItemCount()
	{
		return dataList.size();
	}

	/** 子类先调用本方法：点击该项时回调OnItemClickListener */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The position is read from the holder when the click happens, not taken from the bind, so
		// it stays correct after rows shift without a rebind.
		holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getAdapterPosition()));
	}
}
