/*
 * Adapts java.util.Observer so that subclasses handle updates only on the main thread.
 */
package uikit;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * 在主线程上回调的观察者：update无论在哪个线程被调用，onUpdate都在主线程执行
 */
public abstract class ObserverCallback implements Observer
{
	@Override
	public void update(Observable observable, Object data)
	{
		// On the main thread onUpdate runs at once, inside the notifier's call; from other threads
		// it is posted and runs later, after update has returned.
		if (Looper.myLooper() == Looper.getMainLooper())
			onUpdate(observable, data);
		else
			new Handler(Looper.getMainLooper()).post(() -> onUpdate(observable, data));
	}

	protected abstract void onUpdate(Observable observable, Object data);
}
