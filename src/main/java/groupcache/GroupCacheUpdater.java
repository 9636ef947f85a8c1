/*
 * Updates the local group state after group events. Messages go into the group's message list in
 * the session, and the list's observers are notified when asked. After the local user adds or
 * removes members or transfers ownership, onGroupChanged adds a system message and re-saves the
 * cached group so group-list observers hear of it. Renaming updates the cached name and then
 * broadcasts the change.
 */
package groupcache;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.chat.im.dto.QuoteMeta;

import java.util.ArrayList;

import app.chat.broadcast.ChatBroadcasts;
import session.GroupsProvider;

/**
 * 群相关缓存的更新：群聊消息列表等
 */
public abstract class GroupCacheUpdater
{
	/**
	 * 把一条群消息加入该群的聊天消息列表
	 *
	 * @param fromUid 发送者uid，群系统通知为null
	 * @param sendStatus 消息的发送状态（见Message）
	 * @param notify 是否通知消息列表的观察者
	 * @param incoming 是否为收到的消息（否则为我发出的）
	 * @param quote 消息所引用的消息
	 */
	public static void addMessage(Context context, String fromUid, String gid, String gname, MsgBody4Group body
			, int sendStatus, boolean notify, boolean incoming, QuoteMeta quote)
	{
		// The Message's own-message flag is the inverse of incoming.
		MyApplication.fromContext(context).getNetworkManager().getGroupMessagesProvider().getMessages(context, gid)
				.add(new Message(null, fromUid, body.getTy(), body.getM(), !incoming, sendStatus, quote), notify);
	}

	/**
	 * 在该群的聊天消息列表中加入一条系统提示
	 */
	public static void addSystemMessage(Context context, String gid, String gname, String text
			, int sendStatus, boolean notify, boolean incoming)
	{
		MyApplication.fromContext(context).getNetworkManager().getGroupMessagesProvider().getMessages(context, gid)
				.add(new Message(null, null, Message.TYPE_SYSTEM, text, !incoming, sendStatus, null), notify);
	}

	/**
	 * 我邀请了成员入群（或建群）后：在该群的聊天中加入提示，并通知群列表的观察者该群已变
	 * （服务端只通知其他成员，不通知我）
	 */
	public static void onMembersAdded(Context context, ArrayList<GroupMemberEntity> members, String gid, String gname)
	{
		// With members named A and B, the notice reads "你邀请A、B加入了群聊".
		onGroupChanged(context, gid, gname, "你邀请" + names(members) + "加入了群聊");
	}

	/**
	 * 我把成员移出群后：同onMembersAdded
	 */
	public static void onMembersRemoved(Context context, ArrayList<GroupMemberEntity> members, String gid, String gname)
	{
		onGroupChanged(context, gid, gname, "你将" + names(members) + "移出了群聊");
	}

	/**
	 * 我把群主转让给他人后：同onMembersAdded
	 */
	public static void onOwnerTransferred(Context context, String newOwnerName, String gid, String gname)
	{
		onGroupChanged(context, gid, gname, "你将群主转让给了" + newOwnerName);
	}

	/**
	 * 我修改群名成功后：改缓存中该群的名称，在该群的聊天中加入提示，并广播群名已改（同MessageDispatcher.handleGroupNameChanged）
	 */
	public static void updateGroupName(Context context, String gid, String newName)
	{
		GroupEntity g = MyApplication.fromContext(context).getNetworkManager().getGroupsProvider().getGroupInfoByGid(gid);
		// A gid not in the cache changes nothing: no system message is added and no broadcast is
		// sent.
		if (g != null)
		{
			g.setG_name(newName);
			addSystemMessage(context, gid, newName, "你将群名修改为“" + newName + "”", Message.SEND_STATUS_SENDING, true, true);
			ChatBroadcasts.sendGroupNameChanged(context, gid, newName);
		}
	}

	private static void onGroupChanged(Context context, String gid, String gname, String notice)
	{
		// The system message is added even when the group isn't cached; updateGroup is called only
		// for a cached group.
		addSystemMessage(context, gid, gname, notice, Message.SEND_STATUS_SENDING, true, true);
		GroupsProvider groups = MyApplication.fromContext(context).getNetworkManager().getGroupsProvider();
		GroupEntity g = groups.getGroupInfoByGid(gid);
		if (g != null)
			groups.updateGroup(g);
	}

	private static String names(ArrayList<GroupMemberEntity> members)
	{
		StringBuilder sb = new StringBuilder();
		for (GroupMemberEntity m : members)
			sb.append(sb.length() > 0 ? "、" : "").append(DisplayNameUtils.getMemberDisplayName(m.getNickname(), m.getNickname_ingroup()));
		return sb.toString();
	}
}
