/*
 * Both factory methods ignore their chatType and toId arguments and return a new filter object
 * with no fields, so every call yields an equivalent filter.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

/**
 * 从聊天界面选择发送对象时用的过滤器
 */
public abstract class TargetSourceFilterFactory
{
	/**
	 * @param chatType 所在聊天的类型
	 * @param toId 所在的群
	 */
	public static TargetSourceFilter4GroupMember createGroupMemberFilter(int chatType, String toId)
	{
		return new TargetSourceFilter4GroupMember();
	}

	/**
	 * @param chatType 所在聊天的类型
	 * @param toId 所在聊天的对象
	 */
	public static TargetSourceFilter4Friend createFriendFilter(int chatType, String toId)
	{
		return new TargetSourceFilter4Friend();
	}
}
