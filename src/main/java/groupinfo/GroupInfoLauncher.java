/*
 * Opens the group info screen for a result under request code 1007, falling back to the cached
 * group looked up by gid when the caller passes no group.
 */
package groupinfo;

import android.app.Activity;

import app.chat.broadcast.ActivityIntents;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.GroupEntity;

/**
 * 打开群聊信息界面，请求码1007（解散群后其结果为2001，退出群后为2002）
 */
public abstract class GroupInfoLauncher
{
	/**
	 * @param group 该群，为null时从我的群列表中取
	 */
	public static void startGroupInfo(Activity activity, String gid, GroupEntity group)
	{
		// Only a null group triggers the lookup; a group passed in is used as it is.
		if (group == null)
			group = MyApplication.fromContext(activity).getNetworkManager().getGroupsProvider().getGroupInfoByGid(gid);
		// The caller's onActivityResult must recognise code 1007 to receive this screen's result.
		activity.startActivityForResult(ActivityIntents.createGroupInfoIntent(activity, group), 1007);
	}
}
