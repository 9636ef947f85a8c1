/*
 * Receives every message from the IM connection, moves it onto the main thread and routes it by
 * its numeric type to the matching MessageDispatcher method, passing the sender, fingerprint and
 * raw JSON data as each handler needs. The type numbers are defined here so that senders such as
 * MessageSender and this receiver agree. Two static observers, set through the static setters, are
 * shared by all router instances and read when a cancel or rejected video message is dispatched. A
 * handler that throws only loses its own message.
 */
package im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import imclient.ImClient;

import java.util.Observer;

/**
 * IM连接收到消息时的入口：在主线程上把每种类型的消息交给MessageDispatcher中处理它的方法。
 * 消息类型的编号也在这里定义（服务端及发送方共用）。
 */
public class ImMessageRouter implements ImClient.ReceiveListener
{
	/**
	 * Log tag. The type constants below are grouped by feature: 1–3 chats, 10s presence, 20s
	 * friend requests, 30s video, 40s voice, and 47–54 group notices.
	 */
	private static final String TAG = ImMessageRouter.class.getSimpleName();

	/** 好友发来的一对一聊天消息（data为MsgBodyRoot的json） */
	public static final int TYPE_FRIEND_CHAT = 1;
	/** 陌生人（临时聊天）消息（data为MsgBody4Guest的json） */
	public static final int TYPE_GUEST_CHAT = 2;
	/** 群聊消息（to为群id，世界频道为"-1"；data为MsgBody4Group的json） */
	public static final int TYPE_GROUP_CHAT = 3;
	/** 好友上线、下线（data为其uid） */
	public static final int TYPE_USER_ONLINE = 10;
	public static final int TYPE_USER_OFFLINE = 11;
	/** 加好友请求、被同意、被拒绝（data为对方UserEntity的json） */
	public static final int TYPE_FRIEND_REQUEST = 20;
	public static final int TYPE_FRIEND_REQUEST_ACCEPTED = 21;
	public static final int TYPE_FRIEND_REQUEST_REJECTED = 22;
	/** 视频通话（data为对方uid） */
	public static final int TYPE_VIDEO_CALL_REQUEST = 30;
	public static final int TYPE_VIDEO_CALL_CANCEL = 31;
	public static final int TYPE_VIDEO_CALL_REJECTED = 32;
	public static final int TYPE_VIDEO_CALL_END = 33;
	public static final int TYPE_VIDEO_CALL_SWITCH_TO_AUDIO = 34;
	public static final int TYPE_VIDEO_CALL_SWITCH_TO_VIDEO = 35;
	/** 实时语音通话（data见VoiceCallPayload） */
	public static final int TYPE_VOICE_CALL_REQUEST = 40;
	public static final int TYPE_VOICE_CALL_CANCEL = 41;
	public static final int TYPE_VOICE_CALL_ACCEPTED = 42;
	public static final int TYPE_VOICE_CALL_END = 43;
	/** 群系统通知MT47~MT50（服务端发出，data为MsgBody4Group的json） */
	public static final int TYPE_GROUP_SYSTEM_MT47 = 47;
	public static final int TYPE_GROUP_SYSTEM_MT48 = 48;
	public static final int TYPE_GROUP_SYSTEM_MT49 = 49;
	public static final int TYPE_GROUP_SYSTEM_MT50 = 50;
	/** 群名被修改（data为CMDBody4GroupNameChangedNotification的json） */
	public static final int TYPE_GROUP_NAME_CHANGED = 51;
	/** 群的全员禁言、成员禁言有变化（data为MsgBody4Group的json） */
	public static final int TYPE_GROUP_MUTE_ALL_CHANGED = 52;
	public static final int TYPE_GROUP_MUTE_MEMBERS_CHANGED = 53;
	/** 我被邀请加入了群（data为CMDBody4MyselfBeInvitedGroupResponse的json） */
	public static final int TYPE_INVITED_TO_GROUP = 54;

	/** 视频来电界面打开期间：对方取消呼叫的观察者 */
	private static Observer videoCallCancelObserver = null;
	/** 视频呼出界面打开期间：对方拒绝的观察者 */
	private static Observer videoCallRejectedObserver = null;

	private final Context context;
	/**
	 * Main-looper Handler, so every dispatch runs on the UI thread one at a time in arrival order,
	 * whatever thread calls onReceive.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is kept for the router's lifetime and passed to every handler that takes one.
	 */
	public ImMessageRouter(Context context)
	{
		this.context = context;
	}

	/**
	 * Replaces the single shared observer, and null removes it; dispatches already queued read
	 * whatever value is current when they run.
	 */
	public static void setVideoCallCancelObserver(Observer observer)
	{
		videoCallCancelObserver = observer;
	}

	public static void setVideoCallRejectedObserver(Observer observer)
	{
		videoCallRejectedObserver = observer;
	}

	@Override
	public void onReceive(int type, String from, String fingerPrint, String data)
	{
		// Posting instead of dispatching directly means onReceive returns at once and handlers
		// never run on the caller's thread.
		handler.post(() -> {
			try
			{
				// Only RuntimeException is caught; an Error such as OutOfMemoryError still
				// propagates out of the posted task.
				dispatch(type, from, fingerPrint, data);
			}
			catch (RuntimeException e)
			{
				// 一条有问题的消息不能让程序崩溃
				Log.e(TAG, "处理类型" + type + "的消息（来自" + from + "）出错：" + data, e);
			}
		});
	}

	/**
	 * Selects the handler by type, and each branch passes only the arguments that handler takes.
	 */
	private void dispatch(int type, String from, String fingerPrint, String data)
	{
		switch (type)
		{
			case TYPE_FRIEND_CHAT:
				// The live path supplies no values for the handler's last two parameters.
				MessageDispatcher.handleOneToOneChatMessage(context, from, fingerPrint, data, null, null);
				break;
			case TYPE_GUEST_CHAT:
				MessageDispatcher.handleGuestMessage(context, from, data);
				break;
			case TYPE_GROUP_CHAT:
				MessageDispatcher.handleGroupChatMessage(context, from, data);
				break;
			case TYPE_USER_ONLINE:
				MessageDispatcher.handleUserOnline(context, data);
				break;
			case TYPE_USER_OFFLINE:
				MessageDispatcher.handleUserOffline(data);
				break;
			case TYPE_FRIEND_REQUEST:
				MessageDispatcher.handleFriendRequest(context, data);
				break;
			case TYPE_FRIEND_REQUEST_ACCEPTED:
				MessageDispatcher.handleFriendRequestAccepted(context, data);
				break;
			case TYPE_FRIEND_REQUEST_REJECTED:
				MessageDispatcher.handleFriendRequestRejected(context, data);
				break;
			case TYPE_VIDEO_CALL_REQUEST:
				// Incoming requests get no observer; only cancel and rejected use the static
				// observers.
				MessageDispatcher.handleVideoCallRequest(context, data, null);
				break;
			case TYPE_VIDEO_CALL_CANCEL:
				// Reads the field at dispatch time, so this is whatever the last
				// setVideoCallCancelObserver call left, possibly null.
				MessageDispatcher.handleVideoCallCancel(context, data, videoCallCancelObserver);
				break;
			case TYPE_VIDEO_CALL_REJECTED:
				// Likewise passes the rejected observer that is current when the message is
				// dispatched.
				MessageDispatcher.handleVideoCallRejected(context, data, videoCallRejectedObserver);
				break;
			case TYPE_VIDEO_CALL_END:
				MessageDispatcher.handleVideoCallEnd(context, data);
				break;
			case TYPE_VIDEO_CALL_SWITCH_TO_AUDIO:
				MessageDispatcher.handleVideoCallSwitchToAudio(context, data);
				break;
			case TYPE_VIDEO_CALL_SWITCH_TO_VIDEO:
				MessageDispatcher.handleVideoCallSwitchToVideo(context, data);
				break;
			case TYPE_VOICE_CALL_REQUEST:
				// Voice call messages never get an observer: both extra parameters here are null,
				// as is the single one for cancel and accepted.
				MessageDispatcher.handleRealTimeVoiceCallRequest(context, data, null, null);
				break;
			case TYPE_VOICE_CALL_CANCEL:
				MessageDispatcher.handleRealTimeVoiceCallCancel(context, data, null);
				break;
			case TYPE_VOICE_CALL_ACCEPTED:
				MessageDispatcher.handleRealTimeVoiceCallAccepted(context, data, null);
				break;
			case TYPE_VOICE_CALL_END:
				MessageDispatcher.handleRealTimeVoiceCallEnd(context, data);
				break;
			case TYPE_GROUP_SYSTEM_MT47:
				// MT47 goes to a system-message handler, while MT48–MT50 go to separate handlers;
				// all four receive the sender and the raw data.
				MessageDispatcher.handleGroupSystemMessageMt47(context, from, data);
				break;
			case TYPE_GROUP_SYSTEM_MT48:
				MessageDispatcher.handleGroupMsgMt48(context, from, data);
				break;
			case TYPE_GROUP_SYSTEM_MT49:
				MessageDispatcher.handleGroupMsgMt49(context, from, data);
				break;
			case TYPE_GROUP_SYSTEM_MT50:
				MessageDispatcher.handleGroupMsgMt50(context, from, data);
				break;
			case TYPE_GROUP_NAME_CHANGED:
				MessageDispatcher.handleGroupNameChanged(context, data);
				break;
			case TYPE_GROUP_MUTE_ALL_CHANGED:
				// Mute changes go to the dispatcher's refresh methods and receive only the data.
				MessageDispatcher.refreshGroupMuteStateAndNotifyFromMsg(context, data);
				break;
			case TYPE_GROUP_MUTE_MEMBERS_CHANGED:
				MessageDispatcher.refreshGroupMuteMemberListAndNotifyFromMsg(context, data);
				break;
			case TYPE_INVITED_TO_GROUP:
				MessageDispatcher.handleInvitedToGroupSuccess(context, data);
				break;
			default:
				// Unknown types are logged as warnings and otherwise ignored.
				Log.w(TAG, "收到了未知类型" + type + "的消息（来自" + from + "），已忽略");
		}
	}
}
