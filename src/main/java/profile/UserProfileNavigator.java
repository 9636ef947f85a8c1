/*
 * Opens the profile screen for a uid, using the cached friend record when there is one and
 * otherwise a bare UserEntity holding only the uid.
 */
package profile;

import android.app.Activity;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.chat.broadcast.ActivityIntents;

/**
 * 打开用户资料界面
 */
public abstract class UserProfileNavigator
{
	/**
	 * 打开该uid的用户资料：是好友时带上其好友信息，否则只带uid
	 *
	 * @param fromFindFriend 是否来自查找好友（null同false）
	 */
	public static void openUserProfile(Activity activity, String uid, Boolean fromFindFriend)
	{
		UserEntity user = MyApplication.fromContext(activity).getNetworkManager().getFriendsListProvider().getFriendInfo(uid);
		// Non-friends get a new entity with only the uid set; fromFindFriend is passed through
		// unchanged, null included.
		if (user == null)
			user = new UserEntity().setUser_uid(uid);
		activity.startActivity(ActivityIntents.createFriendInfoIntent(activity, user, fromFindFriend));
	}
}
