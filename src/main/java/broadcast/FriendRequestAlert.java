/*
 * Sends an in-process broadcast carrying ACTION so that screens showing friend-request alerts can
 * refresh. A receiver only gets it if it registered with LocalBroadcastManager for this same
 * ACTION.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 好友请求提醒有变化（如我的请求被拒绝）时通知界面：发送本地广播ACTION，显示提醒的界面收到后刷新
 */
public abstract class FriendRequestAlert
{
	public static final String ACTION = "__bc_action_friend_request_alert__";

	public static void update(Context context)
	{
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION));
	}
}
