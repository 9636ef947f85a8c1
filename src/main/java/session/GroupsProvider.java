/*
 * Caches the groups the user belongs to in an observable list, guarded by this object's lock so
 * readers and writers on any thread see one list. fetchGroups loads the full list for login and
 * reset swaps it in; later changes go through addGroup, updateGroup and remove, which find a group
 * by id with a linear scan. refreshGroup re-queries one group on its own thread and passes the
 * result to updateGroup, so a group removed meanwhile is not added back.
 */
package session;

import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 我所在的群（登录后从服务端载入），可在任意线程上访问
 */
public class GroupsProvider
{
	private static final String TAG = GroupsProvider.class.getSimpleName();

	private final ArrayListObservable<GroupEntity> groups = new ArrayListObservable<GroupEntity>();

	/**
	 * 从服务端获取该用户所在的全部群（在后台线程上调用）
	 *
	 * @return 获取失败时为null
	 */
	public static ArrayList<GroupEntity> fetchGroups(String uid)
	{
		DataFromServer d = HttpRestHelper.getGroupInfo(uid);
		// The cast expects the success payload to be a JSON string; a failed request yields null
		// rather than an empty list.
		return d.isSuccess() ? HttpRestHelper.parseGroupList((String) d.getReturnValue()) : null;
	}

	/** 换成服务端返回的全部群 */
	public synchronized void reset(ArrayList<GroupEntity> groupList)
	{
		groups.reset(groupList);
	}

	/**
	 * @return 缓存中该群的对象，不在我的群列表里时为null
	 */
	public synchronized GroupEntity getGroupInfoByGid(String gid)
	{
		int index = indexOf(gid);
		return index < 0 ? null : groups.getDataList().get(index);
	}

	/**
	 * 用group替换缓存中同一个群的对象；该群已不在缓存中（如已退出）时不做处理
	 */
	public synchronized void updateGroup(GroupEntity group)
	{
		int index = indexOf(group.getG_id());
		if (index >= 0)
		{
			groups.getDataList().set(index, group);
			// Replacing in place keeps the group's position, and observers are told about the one
			// changed object rather than a whole reset.
			groups.notifyUpdated(group);
		}
	}

	/**
	 * 在后台线程上从服务端重新获取该群的信息，然后更新缓存
	 */
	public void refreshGroup(String gid)
	{
		// The uid is read on the calling thread; with nobody logged in no request is made.
		UserEntity me = MyApplication.getInstance().getNetworkManager().getLocalUserInfo();
		if (me == null)
			return;
		final String uid = me.getUser_uid();
		new Thread(() -> {
			try
			{
				DataFromServer d = HttpRestHelper.queryGroupByUser(gid, uid);
				// A failed reply gives null and no update; parseGroup can throw on an unusable
				// reply, which the catch below logs.
				GroupEntity g = d.isSuccess() ? HttpRestHelper.parseGroup((String) d.getReturnValue()) : null;
				if (g != null)
					updateGroup(g);
			}
			catch (Exception e)
			{
				// 如我已不在该群中（服务端返回"0"）
				Log.w(TAG, "刷新群" + gid + "失败：" + e.getMessage());
			}
		}).start();
	}

	/**
	 * 把一个群加入缓存（已在缓存中时替换之），如我新建的群
	 */
	public synchronized void addGroup(GroupEntity group)
	{
		// updateGroup takes the same lock again, which Java's reentrant monitors allow.
		if (indexOf(group.getG_id()) >= 0)
			updateGroup(group);
		else
			groups.add(group, true);
	}

	/**
	 * @return 该群在缓存中的位置，不在缓存中时为-1
	 */
	public synchronized int getIndexOfGroup(String gid)
	{
		return indexOf(gid);
	}

	/**
	 * 从缓存中移除第index个群（如已退出或解散的群）；index为-1时不做处理
	 *
	 * @param notify 是否通知观察者（整体刷新）
	 */
	public synchronized void remove(int index, boolean notify)
	{
		// Accepts the -1 that getIndexOfGroup returns for a missing group, so its result can be
		// passed straight in.
		if (index < 0)
			return;
		groups.getDataList().remove(index);
		if (notify)
			groups.reset(new ArrayList<GroupEntity>(groups.getDataList()));
	}

	public synchronized int size()
	{
		return groups.getDataList().size();
	}

	/**
	 * 把我被邀请加入的群加入缓存（已在缓存中时替换之）
	 */
	public void addInvitedGroup(CMDBody4MyselfBeInvitedGroupResponse group)
	{
		// The response type is a GroupEntity, so the response object itself is cached and later
		// found by its group id.
		addGroup(group);
	}

	/**
	 * Callers already hold the lock; groups with a null id are skipped, so a null gid returns -1.
	 */
	private int indexOf(String gid)
	{
		ArrayList<GroupEntity> list = groups.getDataList();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getG_id() != null && list.get(i).getG_id().equals(gid))
				return i;
		}
		return -1;
	}
}
