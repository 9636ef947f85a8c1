/*
 * Holds at most one observer, the open chat screen's, and posts refresh calls to it on the main
 * thread; setObserver replaces any earlier one and removeObserver clears only its own.
 */
package session;

import android.os.Handler;
import android.os.Looper;

import java.util.Observer;

/**
 * 通知当前打开的聊天界面整体刷新其消息列表（如好友、群数据载入后显示的名称有变）：只有一个观察者
 */
public class RefreshNotifier
{
	private Observer observer = null;

	public synchronized void setObserver(Observer observer)
	{
		this.observer = observer;
	}

	/** 仍是该观察者时才移除（界面销毁时不动已换上的其它界面的观察者） */
	public synchronized void removeObserver(Observer observer)
	{
		if (this.observer == observer)
			this.observer = null;
	}

	/** 在主线程上通知观察者（没有时不做处理） */
	public void notifyRefresh()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			// The observer is read when the post runs, not when notifyRefresh was called, so a
			// screen swapped in meanwhile gets the call; it is read under the lock but invoked
			// outside it, with null for both arguments.
			Observer o;
			synchronized (this)
			{
				o = observer;
			}
			if (o != null)
				o.update(null, null);
		});
	}
}
