/*
 * Keeps friend-request reminders in one observable list, appended in call order so newer ones come
 * last. Each Reminder is immutable; addFriendRequest and addFriendRejected choose its kind and
 * supply the uid, nickname, time, status and unread flag.
 */
package session;

import com.selsatec.android.ArrayListObservable;

/**
 * 好友请求相关的提醒（收到的加好友请求、被拒绝的加好友请求），新的在后
 */
public class RemindersProvider
{
	/** 提醒：收到加好友请求 */
	public static final int KIND_FRIEND_REQUEST = 1;
	/** 提醒：我的加好友请求被拒绝 */
	public static final int KIND_FRIEND_REJECTED = 2;

	/** 一条提醒 */
	public static class Reminder
	{
		private final int kind;
		private final String uid;
		private final String nickname;
		/**
		 * Set from the caller's timestamp for requests and from System.currentTimeMillis for
		 * rejections.
		 */
		private final long time;
		/** 请求的处理状态（1为待处理） */
		private final int status;
		/**
		 * Fixed at creation, so changing a reminder's read state means creating a new Reminder
		 * object.
		 */
		private final boolean unread;

		public Reminder(int kind, String uid, String nickname, long time, int status, boolean unread)
		{
			this.kind = kind;
			this.uid = uid;
			this.nickname = nickname;
			this.time = time;
			this.status = status;
			this.unread = unread;
		}

		public int getKind()
		{
			return kind;
		}

		public String getUid()
		{
			return uid;
		}

		public String getNickname()
		{
			return nickname;
		}

		public long getTime()
		{
			return time;
		}

		public int getStatus()
		{
			return status;
		}

		public boolean isUnread()
		{
			return unread;
		}
	}

	/**
	 * A new RemindersProvider is created on session release, so this list starts empty for each
	 * login.
	 */
	private final ArrayListObservable<Reminder> reminders = new ArrayListObservable<Reminder>();

	public ArrayListObservable<Reminder> getReminders()
	{
		return reminders;
	}

	/**
	 * 记录一条收到的加好友请求
	 *
	 * @param timestamp 请求时间
	 * @param status 请求的处理状态（1为待处理）
	 * @param notify 是否通知观察者
	 */
	public void addFriendRequest(String uid, String nickname, long timestamp, int status, boolean unread, boolean notify)
	{
		// With notify false the reminder is added without telling observers.
		reminders.add(new Reminder(KIND_FRIEND_REQUEST, uid, nickname, timestamp, status, unread), notify);
	}

	/**
	 * 记录一条“对方拒绝了我的加好友请求”
	 */
	public void addFriendRejected(String uid, String nickname)
	{
		// Rejections always get status 0, start unread and notify observers.
		reminders.add(new Reminder(KIND_FRIEND_REJECTED, uid, nickname, System.currentTimeMillis(), 0, true), true);
	}
}
