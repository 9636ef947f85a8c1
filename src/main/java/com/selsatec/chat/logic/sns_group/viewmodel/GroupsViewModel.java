/*
 * Loads the current user's groups on a background thread, stores them in the session's
 * GroupsProvider and posts them through LiveData. A null post means no logged-in user or a failed
 * fetch.
 */
package com.selsatec.chat.logic.sns_group.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.List;

import session.AppSession;
import session.GroupsProvider;

/**
 * 我的群列表的数据：从服务端加载当前用户所在的群，存入会话的GroupsProvider
 */
public class GroupsViewModel extends ViewModel
{
	private final MutableLiveData<List<GroupEntity>> groupsLiveData = new MutableLiveData<List<GroupEntity>>();

	/** 加载的结果：当前用户的群，加载失败时为null */
	public LiveData<List<GroupEntity>> getGroupsLiveData()
	{
		return groupsLiveData;
	}

	/** 在后台线程中加载，完成后postValue */
	public void loadGroups()
	{
		// Each call starts a new thread.
		new Thread(() -> {
			AppSession session = MyApplication.getInstance().getNetworkManager();
			UserEntity me = session.getLocalUserInfo();
			ArrayList<GroupEntity> groups = null;
			// With no local user, no fetch happens and null is posted.
			if (me != null)
				groups = GroupsProvider.fetchGroups(me.getUser_uid());
			// A failed fetch leaves the provider's earlier groups in place.
			if (groups != null)
				session.getGroupsProvider().reset(groups);
			// postValue is used because this runs off the main thread.
			groupsLiveData.postValue(groups);
		}).start();
	}
}
