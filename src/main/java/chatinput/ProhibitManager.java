/*
 * A singleton map gives out one Entry per chat id. An Entry runs a 30-second posting cooldown only
 * when GroupEntity.isWorldChat is true for that id. The countdown ticks once a second on a Handler
 * bound to the main looper and reports to the one observer set on the Entry.
 */
package chatinput;

import android.os.Handler;
import android.os.Looper;

import com.selvanor.chat.http.logic.dto.GroupEntity;

import java.util.HashMap;
import java.util.Observer;

/**
 * 发言限制：世界频道中每次发言后要等30秒才能再发言，其间倒计时；其它聊天没有限制。
 * 观察者（在主线程上）收到int[2]{代码, 值}：0开始禁言、2更新剩余秒数、1解除禁言。
 */
public class ProhibitManager
{
	/** 每次发言后禁言的秒数 */
	private static final int PROHIBIT_SECONDS = 30;

	private static final ProhibitManager instance = new ProhibitManager();

	private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

	public static ProhibitManager getInstance()
	{
		return instance;
	}

	/** 该聊天的发言限制（没有时新建） */
	public synchronized Entry getEntry(String toId)
	{
		Entry entry = entries.get(toId);
		if (entry == null)
		{
			// Entries stay in the map, so reopening a chat returns the same Entry, together with
			// any countdown still running.
			entry = new Entry(GroupEntity.isWorldChat(toId));
			entries.put(toId, entry);
		}
		return entry;
	}

	/** 一个聊天的发言限制 */
	public static class Entry
	{
		private final boolean limited;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable tick = this::tick;
		private Observer observer = null;
		/** 剩余的禁言秒数，0为可以发言 */
		private int remaining = 0;

		Entry(boolean limited)
		{
			this.limited = limited;
		}

		public void setObserver(Observer observer)
		{
			this.observer = observer;
		}

		public boolean isProhibited()
		{
			return remaining > 0;
		}

		/** 发言之后：有限制的聊天重新开始禁言倒计时 */
		public void reset()
		{
			if (!limited)
				return;
			// Removing a pending tick first means that posting twice restarts the count at 30.
			// Otherwise two countdowns would each subtract one per second.
			handler.removeCallbacks(tick);
			remaining = PROHIBIT_SECONDS;
			notifyObserver(0, remaining);
			handler.postDelayed(tick, 1000);
		}

		private void tick()
		{
			// Trace: after reset, remaining is 30 and the observer gets {0,30}. The following
			// ticks send {2,29} down to {2,1}. The 30th tick reaches 0, sends {1,0} and posts no
			// further tick.
			remaining--;
			if (remaining > 0)
			{
				notifyObserver(2, remaining);
				handler.postDelayed(tick, 1000);
			}
			else
				notifyObserver(1, 0);
		}

		private void notifyObserver(int code, int value)
		{
			if (observer != null)
				observer.update(null, new int[]{code, value});
		}
	}
}
