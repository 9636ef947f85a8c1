/*
 * Given a friend's uid, fetches that user's profile on a background thread, then on the main
 * thread copies the nickname, avatar file name and status text into the matching friends-list
 * entry and notifies its observers. Only the first uid passed to execute is used.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import session.FriendsListProvider;

/**
 * 好友上线后：从服务端取其最新资料，更新好友列表中该好友的昵称、头像和个性签名
 */
public class UserOnlineTask extends AsyncTask<String, Integer, UserEntity>
{
	private final Context context;

	public UserOnlineTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected UserEntity doInBackground(String... uids)
	{
		UserEntity me = MyApplication.fromContext(context).getNetworkManager().getLocalUserInfo();
		if (me == null)
			return null;
		// Only uids[0] is read, so execute with no argument throws ArrayIndexOutOfBoundsException;
		// the request carries the logged-in user's uid.
		DataFromServer d = HttpRestHelper.getFriendProfile(uids[0], me.getUser_uid());
		try
		{
			// parseUserEntity throws a RuntimeException on an unusable reply, which is turned into
			// null just like a failed request.
			return d.isSuccess() ? HttpRestHelper.parseUserEntity((String) d.getReturnValue()) : null;
		}
		catch (RuntimeException e)
		{
			// 没有该用户（服务端返回"0"）
			return null;
		}
	}

	@Override
	protected void onPostExecute(UserEntity profile)
	{
		if (profile == null)
			return;
		FriendsListProvider friends = MyApplication.fromContext(context).getNetworkManager().getFriendsListProvider();
		// The friend is looked up again on the main thread because the list may have changed while
		// the request ran; a user who is no longer a friend is ignored.
		UserEntity friend = friends.getFriendInfo(profile.getUser_uid());
		if (friend != null)
		{
			friend.setNickname(profile.getNickname());
			friend.setUserAvatarFileName(profile.getUserAvatarFileName());
			friend.setWhatsUp(profile.getWhatsUp());
			// The existing object is changed in place rather than replaced, so observers get it
			// through notifyUpdated.
			friends.getFriendsList().notifyUpdated(friend);
		}
	}
}
