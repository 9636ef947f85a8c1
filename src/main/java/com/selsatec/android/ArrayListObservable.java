/*
 * Wraps an ArrayList in java.util.Observable so that list screens can follow its changes. add and
 * notifyUpdated send an UpdateData naming the item and the kind of change, while reset sends null
 * to ask for a full refresh. Observers are called on the calling thread, before the call returns.
 */
package com.selsatec.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

/**
 * 可被观察的数据列表：列表有变化时通知各观察者，通知的数据为UpdateData（整体刷新时为null）
 */
public class ArrayListObservable<T> extends Observable
{
	/** 列表变化的类型 */
	public enum UpdateTypeToObserver
	{
		/** 新增了一项 */
		add,
		/** 某一项的内容变了 */
		update
	}

	/** 通知观察者的变化数据：变化的那一项及变化类型 */
	public static class UpdateData
	{
		private final UpdateTypeToObserver updateType;
		private final Object data;

		public UpdateData(UpdateTypeToObserver updateType, Object data)
		{
			this.updateType = updateType;
			this.data = data;
		}

		public Object getData()
		{
			return data;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}
	}

	private final ArrayList<T> dataList = new ArrayList<T>();

	public ArrayList<T> getDataList()
	{
		// This returns the live list itself, so changes made through it reach no observer.
		return dataList;
	}

	public void registerObserver(Observer observer)
	{
		addObserver(observer);
	}

	public void unregisterObserver(Observer observer)
	{
		deleteObserver(observer);
	}

	/**
	 * 加入一项
	 *
	 * @param notify 是否通知观察者
	 */
	public void add(T item, boolean notify)
	{
		dataList.add(item);
		// With notify false the item is already in the list, but observers only learn of it on a
		// later notification.
		if (notify)
			notifyChanged(new UpdateData(UpdateTypeToObserver.add, item));
	}

	/** 通知观察者：item的内容变了 */
	public void notifyUpdated(T item)
	{
		notifyChanged(new UpdateData(UpdateTypeToObserver.update, item));
	}

	/** 换成新的全部数据，并通知观察者整体刷新 */
	public void reset(Collection<? extends T> items)
	{
		dataList.clear();
		// A null collection leaves the list empty, and the refresh notice is still sent.
		if (items != null)
			dataList.addAll(items);
		notifyChanged(null);
	}

	private void notifyChanged(UpdateData updateData)
	{
		// Observable only notifies after setChanged and clears the flag afterwards, so every
		// notification needs both calls.
		setChanged();
		notifyObservers(updateData);
	}
}
