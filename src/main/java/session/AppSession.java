package session;

import android.content.Context;

import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.LogoutInfo;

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

	/**
	 * 登录成功后调用：会话从此持有该用户
	 */
	public void login(UserEntity user)
	{
		this.localUserInfo = user;
	}

	/**
	 * 注销：清除会话中的用户，并在后台通知服务端
	 */
	public void release()
	{
		final UserEntity user = localUserInfo;
		localUserInfo = null;
		if (user != null)
		{
			new Thread(() -> {
				LogoutInfo logoutInfo = new LogoutInfo();
				logoutInfo.setUid(user.getUser_uid());
				HttpRestHelper.logout(logoutInfo);
			}).start();
		}
	}
}
