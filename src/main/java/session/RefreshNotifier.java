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

	/** 在主线程上通知观察者（没有时不做处理） */
	public void notifyRefresh()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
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
