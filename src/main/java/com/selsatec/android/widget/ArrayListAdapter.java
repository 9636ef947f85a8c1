/*
 * Base ListView adapter over a raw ArrayList. The count and the items come from that list, and
 * each row's id is its position. Subclasses supply the starting data and build rows from
 * itemResId.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以ArrayList为数据的列表适配器：子类用createListData给出初始数据，用itemResId布局实现getView
 */
public abstract class ArrayListAdapter extends BaseAdapter
{
	protected Activity context;
	protected LayoutInflater layoutInflater;
	/** 列表项的布局id */
	protected int itemResId;
	protected ArrayList listData;

	public ArrayListAdapter(Activity context, int itemResId)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.layoutInflater = context.getLayoutInflater();
		// This is called from inside the constructor, so an override runs before the subclass's
		// field initializers and constructor body. It can rely only on the context, itemResId and
		// inflater set above.
		this.listData = createListData();
	}

	/** 初始数据（在构造中调用，此时子类的字段尚未初始化） */
	protected abstract ArrayList createListData();

	public ArrayList getListData()
	{
		return listData;
	}

	public void setListData(ArrayList listData)
	{
		// Only the reference is replaced; calling notifyDataSetChanged is up to the caller.
		this.listData = listData;
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
