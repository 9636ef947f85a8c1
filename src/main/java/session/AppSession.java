package session;

import android.content.Context;

import com.selvanor.chat.http.logic.dto.UserEntity;

/**
 * 客户端的会话：登录用户，以及其各项数据的提供者
 */
public class AppSession
{
	/** 当前登录用户，未登录时为null */
	private UserEntity localUserInfo = null;

	public AppSession(Context context)
	{
	}

	public UserEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	public void setLocalUserInfo(UserEntity localUserInfo)
	{
		this.localUserInfo = localUserInfo;
	}
}
