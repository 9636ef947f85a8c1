/*
 * Keeps unread counts per chat in a map keyed by alarm type and id, plus a separate counter object
 * for the world channel.
 */
package session;

import java.util.HashMap;

/**
 * 各聊天的未读消息数（会话列表上的提醒），世界频道的单独一项
 */
public class AlarmsProvider
{
	/** 世界频道的提醒 */
	public static class BbsAlarm
	{
		private int unread = 0;

		/**
		 * 未读数清零
		 *
		 * @param notify 是否通知观察者
		 */
		public synchronized void resetUnread(boolean notify)
		{
			// Synchronized on the BbsAlarm instance, not on the provider.
			unread = 0;
		}
	}

	private final BbsAlarm bbsAlarm = new BbsAlarm();
	/** "提醒类型:id" -> 未读数 */
	private final HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();

	public BbsAlarm getBbsAlarm()
	{
		return bbsAlarm;
	}

	/**
	 * 设置某个聊天的未读数
	 *
	 * @param alarmType 提醒类型（9为群聊）
	 * @param id 群id等
	 * @param notify 是否通知观察者
	 */
	public synchronized void updateUnreadCount(int alarmType, String id, int count, boolean notify)
	{
		// Type 9 with group id 42 gives the key "9:42"; a new count overwrites the old one.
		unreadCounts.put(alarmType + ":" + id, count);
	}
}
