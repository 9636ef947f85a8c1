/*
 * Wraps an observable list of friends; lookups scan it linearly by uid, and addFriend either
 * replaces the matching entry in place or appends a new one, notifying observers either way.
 */
package session;

import com.selsatec.android.ArrayListObservable;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;

/**
 * 我的好友列表（登录后从服务端载入）
 */
public class FriendsListProvider
{
	private final ArrayListObservable<UserEntity> friendsList = new ArrayListObservable<UserEntity>();

	public ArrayListObservable<UserEntity> getFriendsList()
	{
		return friendsList;
	}

	/**
	 * @return 该uid的好友，不是我的好友时为null
	 */
	public UserEntity getFriendInfo(String uid)
	{
		for (UserEntity u : friendsList.getDataList())
		{
			// Entries with a null uid are skipped, and equals(null) is false, so
			// getFriendInfo(null) returns null.
			if (u.getUser_uid() != null && u.getUser_uid().equals(uid))
				return u;
		}
		return null;
	}

	/**
	 * 加入一个好友（已是好友时替换其信息）
	 */
	public void addFriend(UserEntity friend)
	{
		ArrayList<UserEntity> list = friendsList.getDataList();
		// When the uid is not found, getFriendInfo gives null and indexOf(null) gives -1 for a
		// list without null entries, so the friend is appended; a match is replaced at the same
		// position.
		int index = list.indexOf(getFriendInfo(friend.getUser_uid()));
		if (index >= 0)
		{
			list.set(index, friend);
			friendsList.notifyUpdated(friend);
		}
		else
			friendsList.add(friend, true);
	}
}
