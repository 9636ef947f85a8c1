/*
 * Posts system-tray notifications for friend requests, rejected requests, incoming video and voice
 * calls, and group invitations. Each public method builds its text from a string resource and
 * picks the screen to open, then show() posts it. Every kind has a fixed id, so a new notification
 * of one kind replaces the previous one of that kind instead of stacking. Tapping a notification
 * opens its screen and removes the notification.
 */
package broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.chat.broadcast.ActivityIntents;

import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.UserEntity;

/**
 * 以系统通知栏通知用户（点击后打开相应的界面）
 */
public abstract class SystemNotifier
{
	private static final String CHANNEL_ID = "im_notifications";

	/**
	 * These numbers are both the notification ids and the PendingIntent request codes, which keeps
	 * the tap intent of each kind separate.
	 */
	private static final int ID_FRIEND_REQUEST = 1;
	private static final int ID_FRIEND_REQUEST_REJECTED = 2;
	private static final int ID_VIDEO_CALL = 3;
	private static final int ID_VOICE_CALL = 4;
	private static final int ID_JOINED_GROUP = 5;

	/** 收到了加好友请求：点击后处理该请求 */
	public static void notifyFriendRequest(Context context, UserEntity user)
	{
		show(context, ID_FRIEND_REQUEST, context.getString(R.string.notify_friend_request, user.getNickname())
				, ActivityIntents.createFriendReqProcessIntent(context, user));
	}

	/** 加好友请求被拒绝：点击后查看对方资料 */
	public static void notifyFriendRequestRejected(Context context, UserEntity user)
	{
		show(context, ID_FRIEND_REQUEST_REJECTED, context.getString(R.string.notify_friend_request_rejected, user.getNickname())
				, ActivityIntents.createFriendInfoIntent(context, user));
	}

	/** 视频来电：点击后打开来电界面 */
	public static void notifyVideoCallIncoming(Context context, String uid, String label)
	{
		show(context, ID_VIDEO_CALL, context.getString(R.string.notify_video_call_incoming, label)
				, ActivityIntents.createVideoCallComeIntent(context, uid));
	}

	/** 实时语音来电：点击后打开与对方的聊天界面并接听 */
	public static void notifyVoiceCallIncoming(Context context, String uid, String label)
	{
		show(context, ID_VOICE_CALL, context.getString(R.string.notify_voice_call_incoming, label)
				, ActivityIntents.createFriendChattingIntent(context, uid, true, System.currentTimeMillis()));
	}

	/** 我被邀请加入了群：点击后打开该群的聊天界面 */
	public static void notifyJoinedGroup(Context context, String gname, String gid)
	{
		show(context, ID_JOINED_GROUP, context.getString(R.string.notify_joined_group, gname)
				, ActivityIntents.createGroupChattingIntent(context, gid, gname));
	}

	private static void show(Context context, int id, String text, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification needs an existing channel. It is requested on every call
		// here, so show() works whatever has run before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID
					, context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_HIGH));
		// The activity is started from a notification, outside any existing task, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT puts the new extras into an existing pending intent with the same
		// id. For example, a second video call from another uid opens that uid's call screen.
		// Newer Android versions require FLAG_IMMUTABLE on pending intents.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent
				, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build());
	}
}
