/*
 * Derives display names and membership from the logged-in user and the group list held by the
 * application's network manager. A group nickname, when set, wins over the user's nickname. A
 * missing user, group or gid falls back to the nickname, which may itself then be null.
 */
package com.selsatec.chat.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import util.StringUtil;

/**
 * 显示名称相关的工具方法
 */
public abstract class DisplayNameUtils
{
	/**
	 * 世界频道：所有用户共有的群，不在群列表中
	 */
	public static GroupEntity getWorldChatGroup()
	{
		// Built as JSON and read through Gson so that g_id and g_name fill GroupEntity's fields by
		// those names. Each call returns a new object.
		JsonObject group = new JsonObject();
		group.addProperty("g_id", GroupEntity.WORLD_CHAT_GID);
		group.addProperty("g_name", MyApplication.getInstance().getString(R.string.world_chat_group_name));
		return new Gson().fromJson(group, GroupEntity.class);
	}

	/**
	 * 该uid是否是当前登录用户
	 */
	public static boolean isLocalUser(String uid)
	{
		UserEntity me = MyApplication.getInstance().getNetworkManager().getLocalUserInfo();
		// False when nobody is logged in or the local uid is null, so a null argument never
		// matches the local user.
		return me != null && me.getUser_uid() != null && me.getUser_uid().equals(uid);
	}

	/**
	 * 群成员显示的名称：设了群昵称时用群昵称，否则用其昵称
	 */
	public static String getMemberDisplayName(String nickname, String nicknameInGroup)
	{
		// For example ("Tom", "Tommy") gives "Tommy" and ("Tom", "") gives "Tom".
		return StringUtil.isEmpty(nicknameInGroup, true) ? nickname : nicknameInGroup;
	}

	/**
	 * 当前用户在该群中显示的名称：设了群昵称时用群昵称，否则（或gid为null、不在我的群列表中时）用其昵称
	 */
	public static String getLocalUserNicknameInGroup(Context context, String gid)
	{
		GroupEntity g = gid == null ? null : MyApplication.fromContext(context).getNetworkManager().getGroupsProvider().getGroupInfoByGid(gid);
		return getNicknameInGroupOrDefault(context, g == null ? null : g.getNickname_ingroup());
	}

	/**
	 * 当前用户的群昵称，没有设置时为其昵称
	 */
	public static String getNicknameInGroupOrDefault(Context context, String nicknameInGroup)
	{
		UserEntity me = MyApplication.fromContext(context).getNetworkManager().getLocalUserInfo();
		return getMemberDisplayName(me == null ? null : me.getNickname(), nicknameInGroup);
	}

	/**
	 * 当前用户是否在该群中（该群在我的群列表里）
	 */
	public static boolean isInGroup(String gid)
	{
		return MyApplication.getInstance().getNetworkManager().getGroupsProvider().getGroupInfoByGid(gid) != null;
	}
}
