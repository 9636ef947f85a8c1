/*
 * Static handlers for incoming IM messages and commands, each taking a raw payload string and
 * applying it to the app's in-memory session. Most handlers decode the payload with Gson, look up
 * the sender or the target group in the AppSession caches from MyApplication, then add a chat or
 * system message, update reminders, steer the active call, or pass the event to an Observer the
 * caller supplies. The group handlers share one lookup rule: a world-chat id maps to
 * DisplayNameUtils' world-chat group, and any other id must already be in the groups provider, or
 * the message is only logged. The mute-refresh helpers post their broadcasts to the main looper,
 * and one of them fetches group details on its own background thread first. Gift messages continue
 * asynchronously through GiftManager tasks before both observers are told.
 */
package im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.chat.broadcast.ChatBroadcasts;
import broadcast.FriendRequestAlert;
import broadcast.SystemNotifier;

import call.ActiveCall;

import chat.ChatMessageProvider;
import chat.VoiceCallPayload;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.logic.chat_friend.gift.GiftManager;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.CMDBody4GroupNameChangedNotification;
import com.selvanor.chat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.chat.im.dto.MsgBody4Guest;
import com.selvanor.chat.im.dto.MsgBodyRoot;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;

import groupcache.GroupCacheUpdater;

import java.util.Observer;

import session.AppSession;

import task.UserOnlineTask;

import util.StringUtil;

/**
 * 收到的各类IM消息、指令的具体处理方法集合。
 */
public abstract class MessageDispatcher
{
	/** 本类的日志tag标识 */
	private static final String TAG = "MessageDispatcher";

	/**
	 * 收到了群聊系统MT48指令/通知，此时：
	 * <ol>
	 * <li>1.把该消息加入对应群的聊天消息中。</li>
	 * <li>2.刷新该群的数据。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param messageFrom
	 *            发送消息的userId
	 * @param payload
	 *            消息内容
	 */
	public static void handleGroupMsgMt48(Context context, String messageFrom, String payload)
	{
		// The session comes from the application singleton, not from the passed context, so it is
		// the same object whichever component delivered the message.
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		Gson gson = new Gson();
		// Gson returns null for a null or empty payload; the log line below allows for that by
		// logging null instead of calling toString.
		MsgBody4Group gm = gson.fromJson(payload, MsgBody4Group.class);

		Log.d(TAG, (gm != null ? gm.toString() : null));

		// 根据消息中的“groupId”对应的group对象信息
		String group_id = gm.getT();
		// The group id is in field T of the body. A world-chat id skips the membership check and
		// uses the shared world-chat entity. Any other id resolves only if the group is in my
		// cached group list, and null sends the message to the ignore branch.
		GroupEntity group_info = GroupEntity.isWorldChat(group_id)
				?DisplayNameUtils.getWorldChatGroup():appSession.getGroupsProvider().getGroupInfoByGid(group_id);
		// 更新“会话”
		if (group_info != null)
		{

			/* 更新"相关的群聊消息列表"数据集 */
			GroupCacheUpdater.addMessage(context,null
					, group_info.getG_id(), group_info.getG_name(), gm, 0, true, true, gm);

			// MT48 adds the message first and then asks the provider to refresh the group by id.
			// MT50 instead hands the cached entity to updateGroup, and MT47 does neither.
			appSession.getGroupsProvider()
					.refreshGroup(group_info.getG_id());

		} else
		{
			// Nothing is stored for an unknown group; this warning is the only trace that the
			// message arrived.
			Log.w(TAG, "来自userid=" + messageFrom + "的群聊系统MT48指令/通知"
					+ "虽收到，但目标群" + group_id + "并不在我的群列表里，本条群消息将被忽略！！");
		}
	}


	/**
	 * 收到了群聊系统MT49指令/通知，此时：
	 * <ol>
	 * <li>1.把该消息加入对应群的聊天消息中。</li>
	 * <li>2.刷新该群的数据。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param messageFrom
	 *            发送消息的userId
	 * @param payload
	 *            消息内容
	 */
	public static void handleGroupMsgMt49(Context context, String messageFrom, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		// Same parse and lookup as MT48. Only the step after the message is added differs, and
		// even that is also a refreshGroup by id.
		Gson gson = new Gson();
		MsgBody4Group gm = gson.fromJson(payload, MsgBody4Group.class);

		// Logs null rather than throwing when Gson produced no body.
		Log.d(TAG, (gm != null ? gm.toString() : null));

		// 根据消息中的“groupId”对应的group对象信息
		String group_id = gm.getT();
		// World chat resolves to the shared entity; any other group must be cached, as in MT48.
		GroupEntity group_info = GroupEntity.isWorldChat(group_id)
				?DisplayNameUtils.getWorldChatGroup():appSession.getGroupsProvider().getGroupInfoByGid(group_id);
		// 更新“会话”
		if (group_info != null)
		{

			/* 更新"相关的群聊消息列表"数据集 */
			GroupCacheUpdater.addMessage(context, null
					,group_info.getG_id() ,group_info.getG_name(),gm,0, true, true, gm);

			// Unlike MT48, the session used for the refresh is reached through the passed context,
			// not the singleton fetched at the top.
			MyApplication.fromContext(context).getNetworkManager().getGroupsProvider().refreshGroup( group_info.getG_id());

		} else
		{
			// The unknown-group case is logged and dropped, with no refresh.
			Log.w(TAG, "来自userid=" + messageFrom + "的群聊系统MT49指令/通知"
					+ "虽收到，但目标群" + group_id + "并不在我的群列表里，本条群消息将被忽略！！");
		}
	}


	/**
	 * 收到了群聊系统MT50指令/通知，此时：
	 * <ol>
	 * <li>1.把该消息加入对应群的聊天消息中。</li>
	 * <li>2.把该群对象交给群组缓存更新。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param messageFrom
	 *            发送消息的userId
	 * @param payload
	 *            消息内容
	 */
	public static void handleGroupMsgMt50(Context context, String messageFrom, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		// Decodes the MT50 body with the same group message type as the other system notices.
		Gson gson = new Gson();
		MsgBody4Group gm = gson.fromJson(payload, MsgBody4Group.class);

		// A null body is logged as null here.
		Log.d(TAG, (gm != null ? gm.toString() : null));

		// 根据消息中的“groupId”对应的group对象信息
		String group_id = gm.getT();
		// The same world-chat or cached-group resolution used by every group handler in this
		// class.
		GroupEntity group_info = GroupEntity.isWorldChat(group_id)
				?DisplayNameUtils.getWorldChatGroup():appSession.getGroupsProvider().getGroupInfoByGid(group_id);
		// 更新“会话”
		if (group_info != null)
		{

			/* 更新"相关的群聊消息列表"数据集 */
			GroupCacheUpdater.addMessage(context, null
					,group_info.getG_id() ,group_info.getG_name(),gm,0, true, true, gm);

			// Passes the cached entity itself, unchanged, to updateGroup rather than refreshing by
			// id.
			MyApplication.getInstance().getNetworkManager().getGroupsProvider().updateGroup(group_info);

		} else
		{
			// The notice is dropped when the group is not in the cache.
			Log.w(TAG, "来自userid=" + messageFrom + "的群聊系统MT50指令/通知"
					+ "虽收到，但目标群" + group_id + "并不在我的群列表里，本条群消息将被忽略！！");
		}
	}


	/**
	 * 收到了群名修改的通知：
	 * <br>
	 * <b>本条通知的处理过程如下：</b>
	 * <ol>
	 * <li>1.更新内存中该群的群名。</li>
	 * <li>2.显示其“提示”消息。</li>
	 * <li>3.广播群名已修改。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payloadJson
	 *            附加数据
	 */
	public static void handleGroupNameChanged(Context context, String payloadJson)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		// The payload is a name-change notice, not a group chat body, so it has its own DTO.
		Gson gson = new Gson();
		// Gson yields null for an empty payload.
		CMDBody4GroupNameChangedNotification notification = gson.fromJson(payloadJson, CMDBody4GroupNameChangedNotification.class);

		// Logs the decoded notice, or null when nothing was decoded.
		Log.d(TAG, (notification != null ? notification.toString() : null));

		// 1 刷新内存中的该群对象值
		GroupEntity ge = appSession.getGroupsProvider().getGroupInfoByGid(notification.getGid());
		// Only a group already in the cache is updated; a world-chat id gets no special case here,
		// unlike the message handlers.
		if (ge != null)
		{
			// A blank new name is not applied, so the group keeps its old name, while the system
			// message and broadcast below still go out.
			if(!StringUtil.isEmpty(notification.getNnewGroupName(), true))
			{
				// Writes straight into the cached entity, so anything else holding this object
				// sees the new name at once.
				ge.setG_name(notification.getNnewGroupName());
			}

			// 2 更新"相关的群聊消息列表"ui
			String notificationContent = notification.getNotificationContent();

			// Reads the name back from the entity after the update. The system message and the
			// broadcast therefore carry the new name, or the old one when the notice's name was
			// blank.
			GroupCacheUpdater.addSystemMessage(context,ge.getG_id(),ge.getG_name(),notificationContent
					, 0, true, true);

			// 3.发送“群名称修改”广播
			ChatBroadcasts.sendGroupNameChanged(MyApplication.getInstance(), ge.getG_id(), ge.getG_name());
		} else
		{
			// An unknown gid leaves the name, message list and broadcast untouched.
			Log.w(TAG, "来自gid=" + notification.getGid() + "的群名被改通知，"
					+ "但ge==null，本条通知将被忽略！！");
		}
	}


	/**
	 * 在主线程上广播该群的“群成员禁言列表”已变化，以便相关界面刷新。
	 *
	 * @param context 上下文（会被转换为应用级 Context 用于广播）
	 * @param groupId 群id
	 */
	public static void refreshGroupMuteMemberListAndNotify(Context context, String groupId) {
		// A null context or group id sends no broadcast.
		if (context == null || groupId == null) {
			return;
		}
		// Only the application context is captured by the posted lambda, so a short-lived context
		// passed in is not kept alive until the runnable runs.
		Context appCtx = context.getApplicationContext();
		// Posting to the main looper makes the broadcast go out on the UI thread even when the
		// handler is called from a network thread; the send happens later, not inside this call.
		new Handler(Looper.getMainLooper()).post(() -> {
			ChatBroadcasts.sendGroupMuteMemberListChanged(appCtx, groupId);
		});
	}

	/**
	 * 从消息体解析 groupId 后，调用 {@link #refreshGroupMuteMemberListAndNotify(Context, String)} 广播通知。
	 */
	public static void refreshGroupMuteMemberListAndNotifyFromMsg(Context context, String payload) {
		// A null payload is ignored before parsing.
		if (payload == null) {
			return;
		}
		// Any parse failure is caught and logged, so a malformed payload never escapes to the
		// message loop.
		try {
			MsgBody4Group gm = new Gson().fromJson(payload, MsgBody4Group.class);
			// A null body or a body without field T leaves groupId null, and then no broadcast is
			// sent.
			String groupId = (gm != null ? gm.getT() : null);
			if (groupId != null) {
				refreshGroupMuteMemberListAndNotify(context, groupId);
			}
		} catch (Exception e) {
			// Only the exception message is logged; nothing is retried.
			Log.w(TAG, "refreshGroupMuteMemberListAndNotifyFromMsg: " + e.getMessage());
		}
	}

	/**
	 * 刷新单个群的“是否全员禁言”标志并广播通知UI。
	 *
	 * 行为：
	 * <ul>
	 *   <li>通过内存缓存中当前用户的 uid 从服务器拉取该群详情；</li>
	 *   <li>解析 GroupEntity 后写回内存缓存；</li>
	 *   <li>回到主线程广播 {@link ChatBroadcasts#sendGroupMuteAllChanged}，通知聊天页刷新。</li>
	 * </ul>
	 *
	 * 注意：
	 * <ul>
	 *   <li>本方法为异步拉取，内部自启动后台线程；</li>
	 *   <li>接口失败时不会抛出异常，只会打印日志。</li>
	 * </ul>
	 *
	 * @param context 上下文（会被转换为应用级 Context 用于广播）
	 * @param groupId 目标群ID（世界聊天不处理）
	 */
	public static void refreshGroupMuteStateAndNotify(Context context, String groupId) {
		// Each guard returns silently with no log: null inputs, a world-chat id, or no logged-in
		// uid.
		if (context == null || groupId == null) return;
		// 世界聊天不适用
		if (GroupEntity.isWorldChat(groupId)) return;

		// The session is fetched from the singleton and checked for null before the local user is
		// read.
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		String uid = null;
		UserEntity me = (appSession != null ? appSession.getLocalUserInfo() : null);
		if (me != null) uid = me.getUser_uid();
		// The server query is made on behalf of the current user, so without a local uid there is
		// nothing to ask.
		if (uid == null) return;

		// The application context is captured for the later main-thread broadcast.
		Context appCtx = context.getApplicationContext();
		final String finalUid = uid;
		// A new thread is started on every call, with no deduplication, so repeated notices for
		// one group each do a full fetch.
		new Thread(() -> {
			try {
				// This blocking HTTP call is why the work cannot run on the calling thread.
				DataFromServer d = HttpRestHelper.queryGroupByUser(groupId, finalUid);
				// Only a successful response with a non-null return value goes on; every other
				// result ends quietly.
				if (d != null && d.isSuccess() && d.getReturnValue() != null) {
					// The return value is cast to String and parsed into a fresh entity. A return
					// value of another type throws and is caught below.
					GroupEntity newGe = HttpRestHelper.parseGroup((String) d.getReturnValue());
					if (newGe != null) {
						// The cache is written from this background thread before the UI is told,
						// so the broadcast receivers read the new mute flag.
						appSession.getGroupsProvider().updateGroup(newGe);
						// 通知UI刷新“是否全员禁言”等开关显示
						new Handler(Looper.getMainLooper()).post(() -> {
							// Broadcasting from the main looper matches the member-list variant
							// above.
							ChatBroadcasts.sendGroupMuteAllChanged(appCtx, groupId);
						});
					}
				}
			} catch (Exception e) {
				// Network and parse errors are only logged; the caller never learns of them.
				Log.w(TAG, "refreshGroupMuteStateAndNotify error: " + e.getMessage());
			}
		}).start();
	}

	/**
	 * 从消息体中解析 groupId 后刷新并广播该群的“是否全员禁言”状态。
	 * <p>
	 * 内部会调用 {@link #refreshGroupMuteStateAndNotify(Context, String)} 完成“拉取最新群详情 + 写回缓存 + 通知UI”。
	 * </p>
	 * 同样不适用于世界聊天，会在该方法中做保护。
	 *
	 * @param context     上下文（用于获取内存缓存与广播）
	 * @param payloadJson 原始消息体json
	 */
	public static void refreshGroupMuteStateAndNotifyFromMsg(Context context, String payloadJson) {
		// A null payload returns before parsing.
		if (payloadJson == null) return;
		try {
			MsgBody4Group gm = new Gson().fromJson(payloadJson, MsgBody4Group.class);
			// The group id is again field T; a missing body or id stops the chain here.
			String gid = (gm != null ? gm.getT() : null);
			if (gid != null) {
				// The world-chat and logged-in-user checks happen inside the callee.
				refreshGroupMuteStateAndNotify(context, gid);
			}
		} catch (Exception e) {
			// A malformed JSON payload is logged and dropped.
			Log.w(TAG, "refreshGroupMuteStateAndNotifyFromMsg: " + e.getMessage());
		}
	}

	/**
	 * 收到了好友上线通知：如果该好友在好友列表中，则把其设为在线，
	 * 然后以该uid启动后台任务。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param uid
	 *            上线的好友的uid
	 */
	public static void handleUserOnline(Context context, String uid)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		// Online status is tracked only for people already in the friend list; for others no
		// entity is changed.
		UserEntity friendInfo = appSession.getFriendsListProvider().getFriendInfo(uid);
		if (friendInfo != null)
		{
			// 刷新内存好友对象的状态
			friendInfo.online();
		}

		// The task starts with the uid whether or not the friend was found above.
		new UserOnlineTask(context).execute(uid);
	}


	/**
	 * 更新指定好友的在线状态为离线状态。
	 *
	 * <p>
	 * 处理逻辑：
	 * <ol>
	 * <li>从应用程序实例中获取当前用户的好友列表</li>
	 * <li>根据用户ID查找对应的好友信息</li>
	 * <li>如果找到好友，则将其在线状态设置为离线</li>
	 * </ol>
	 * </p>
	 *
	 * @param uid 需要更新在线状态的好友用户ID
	 */
	public static void handleUserOffline(String uid)
	{
		// 获取UI上下文context上的网络通信管理者对象
		final AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// 根据用户ID查找好友信息
		UserEntity friendInfo = appSession.getFriendsListProvider().getFriendInfo(uid);

		// 仅当好友存在时才执行在线状态更新
		if (friendInfo != null)
		{
			// 刷新内存好友对象的在线状态
			friendInfo.offline();
		}
	}


	/**
	 * 收到了好友发过来的一对一聊天消息，
	 * 此时，如果好友信息在列表中找到，则处理之，如果没有，则本消息忽略不理哦！
	 * 处理过程如下：
	 * <ol>
	 * <li>1.把该消息加入与该好友的聊天消息中。</li>
	 * <li>2.如果是礼物消息，则再更新所持礼物并通知两个观察者。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param messageFrom
	 *            发送消息的userId
	 * @param fingerPrint
	 *            本消息的指纹
	 * @param payload
	 *            消息内容
	 * @param contentObserverOnChatting
	 *            礼物消息处理完成后通知的观察者
	 * @param frindListContentObserver
	 *            礼物消息处理完成后通知的另一个观察者
	 */
	public static void handleOneToOneChatMessage(Context context, String messageFrom
			, String fingerPrint, String payload
			, Observer contentObserverOnChatting, Observer frindListContentObserver)
	{
		// The sender must be a cached friend; messages from anyone else are dropped with a
		// warning.
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		UserEntity friendInfo = appSession.getFriendsListProvider().getFriendInfo(messageFrom);

		if (friendInfo != null)
		{
			// The body is decoded by MsgBodyRoot's own parser, not Gson. A null result falls
			// through both branches below with no log.
			MsgBodyRoot mm = MsgBodyRoot.parseFromSender(payload);

			// 消息类型3：礼物消息
			if (mm != null && mm.getTy() == 3)
			{

				/* 1 更新"最后消息列表"数据集 */
				ChatMessageProvider.addMessage(context,0
						,fingerPrint,messageFrom,friendInfo.getNickNameWithRemark()
						,mm.getTy(),mm.getM(),0,true, true, mm);

				// For a gift message, field M carries the gift keyword used to look up the gift,
				// after the message has been stored.
				notifyWithGiftThen(context, mm.getM(), contentObserverOnChatting, frindListContentObserver);
			} else if (mm != null)
			{
				// 更新"最后消息列表"数据集
				ChatMessageProvider.addMessage(context,0
						,fingerPrint,messageFrom,friendInfo.getNickNameWithRemark()
						,mm.getTy(),mm.getM(),0,true, true, mm);
			}
		} else
		{
			// Nothing is stored for a non-friend sender.
			Log.w(TAG, "来自userid=" + messageFrom + "的一对一聊天消息虽收到，但此此人不在好友列表中，本条消息处将被忽略！");
		}
	}

	/**
	 * Has two paths, both asynchronous. If held gifts are not loaded yet, they are loaded and then
	 * both observers are told. If they are loaded, the gift catalogue is loaded, the keyword is
	 * looked up in it, and the gift is added to the held set before the observers are told. Each
	 * observer receives Object[]{keyword, heldGifts}, and a null observer is skipped.
	 */
	private static void notifyWithGiftThen(Context context, String giftKeyWord, Observer updateUIObserver, Observer updateFriendListObserver) {
		// Gets the held-gift container from GiftManager; the false argument matches the false
		// passed to getGiftsMeta below.
		GiftInPackageMeta heldGifts = GiftManager.getInstance().getHeldGifts(false, context);
		// The not-loaded path adds no gift with receivedNewGift before notifying.
		if (!heldGifts.isHasLoaded()) {
			Observer updateGiftsObserver = (o, arg) -> {
				if (updateUIObserver != null)
					updateUIObserver.update(o, new Object[]{giftKeyWord, heldGifts});

				if (updateFriendListObserver != null)
					updateFriendListObserver.update(o, new Object[]{giftKeyWord, heldGifts});
			};
			// The task fills heldGifts and then calls updateGiftsObserver; the progress UI is
			// turned off because this runs off a background message.
			new GiftManager.LoadHeldGiftsTask(context).setShowProgress(false).execute(heldGifts, updateGiftsObserver);
		} else {
			Observer updateGiftsObserver = (o, arg) -> {
				// The task's argument is taken to be the loaded GiftsMeta; the gift is looked up
				// by the keyword from the message.
				Gift gift = ((GiftsMeta) arg).getGift(giftKeyWord);
				// Adds the received gift to the held set that was already loaded, before either
				// observer runs.
				heldGifts.receivedNewGift(gift);

				if (updateUIObserver != null)
					updateUIObserver.update(o, new Object[]{giftKeyWord, heldGifts});
				if (updateFriendListObserver != null)
					updateFriendListObserver.update(o, new Object[]{giftKeyWord, heldGifts});
			};
			// The existing gifts meta object is handed to the task, which passes the loaded
			// catalogue to the observer as arg.
			new GiftManager.LoadGiftsTask(context).setShowProgress(false).execute(GiftManager.getInstance().getGiftsMeta(false), updateGiftsObserver);
		}
	}

	/**
	 * 收到了【加好友请求】，处理过程如下：
	 * <ol>
	 * <li>1.通知UI提醒用户是否同意该好友的加好友请求。</li>
	 * <li>2.记录一条好友请求提醒。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            来自服务器的好友请求信息对象的json
	 *
	 */
	public static void handleFriendRequest(Context context, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// The payload is the requester's full user object.
		Gson gson = new Gson();
		// Gson gives null for an empty payload, and the log below calls methods on the result.
		UserEntity requester = gson.fromJson(payload, UserEntity.class);

		// Logs the requester's nickname and uid.
		Log.d(TAG, "收到了来自" + requester.getNickname() + "(" + requester.getUser_uid() + ")的加好友请求！！！");

		// 通知UI提醒用户是否同意该好友加我为好友
		SystemNotifier.notifyFriendRequest(context, requester);

		// 记录该条好友请求提醒（ex10中是请求时间）
		long timestamp = StringUtil.toLong(requester.getEx10());
		// The request time comes from field ex10 and is converted by StringUtil.toLong before
		// being stored with the reminder.
		appSession.getRemindersProvider().addFriendRequest(requester.getUser_uid()
				,requester.getNickname(), timestamp, 1, true, true);

		// Marks the friend-request notice unread after the reminder is recorded.
		appSession.getFriendRequestNotice().setUnread(true);
	}


	/**
	 * 收到了【好友通过了之前的加好友请求】，处理过程如下：
	 * <ol>
	 * <li>1.把该好友加入我的好友列表。</li>
	 * <li>2.显示一条好友通过了我的加好友请求的提示消息。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payloadJson
	 *            对方通过了时的好友对象信息json
	 */
	public static void handleFriendRequestAccepted(Context context, String payloadJson)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// The payload is the new friend's user object.
		Gson gson = new Gson();
		UserEntity fObj = gson.fromJson(payloadJson, UserEntity.class);

		// The uid and display name are read before the friend is added; the name includes any
		// remark.
		String friends_uid = fObj.getUser_uid();
		String friends_name = fObj.getNickNameWithRemark();

		// Logs the new friend's nickname and uid once the payload is decoded.
		Log.d(TAG, "新好友" + fObj.getNickname() + "(" + fObj.getUser_uid()
				+ ")已成功添加在好友列表中，可以聊天了！");

		// 1.把该好友加入我的好友列表
		appSession.getFriendsListProvider().addFriend(fObj);

		// 2.显示一条好友通过了我的加好友请求的提示消息
		String notication = context.getString(R.string.sns_friend_request_process_form_agree_request_complete);
		// The acceptance notice is a localized string added as a system message in the one-to-one
		// chat with the new friend.
		ChatMessageProvider.addSystemMessage(context,0
				,friends_uid,friends_name,notication,0,true, true);
	}


	/**
	 * 收到了【好友拒绝了之前的加好友请求】，处理过程如下：
	 * <ol>
	 * <li>1.通知UI该用户拒绝了我的加好友请求。</li>
	 * <li>2.记录一条被拒绝的提醒。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            对方拒绝了好友请求时的用户对象信息json
	 */
	public static void handleFriendRequestRejected(Context context, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// 获取好友id信息
		Gson gson = new Gson();
		// The payload is the rejecting user's object.
		UserEntity userObj = gson.fromJson(payload, UserEntity.class);
		String userId = userObj.getUser_uid();
		String userNickName = userObj.getNickname();

		// Logs who rejected the request.
		Log.d(TAG, userNickName + "(" + userId + ")拒绝了你的加好友请求哦！");

		// 通知UI：显示该好友拒绝了你的通知
		FriendRequestAlert.update(context);

		// After the alert update, a system notification is shown for the rejecting user.
		SystemNotifier.notifyFriendRequestRejected(context, userObj);

		// The rejection is stored as a reminder with uid and plain nickname, not the remark name.
		appSession.getRemindersProvider().addFriendRejected(userId, userNickName);
	}


	/**
	 * 收到了【对方结束视频聊天】，如果当前有进行中的通话，则提示对方已退出并结束之。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 */
	public static void handleVideoCallEnd(Context context, String payload)
	{
		// The payload is not parsed here; any active call is ended, whoever sent the command.
		ActiveCall videoCall = MyApplication.getInstance().getNetworkManager()
				.getCurrentCall();
		if (videoCall != null)
		{
			// Shows the partner-left message before finish, which ends the call.
			videoCall.showMessage(context.getString(R.string.partnet_exit_talk), true);
			videoCall.finish();
		} else
		{
			// With no active call the command has no effect beyond this log.
			Log.d(TAG, "收到了来自" + payload
					+ "的视频聊天：结束本次音视频聊天指令.");
		}
	}


	/**
	 * 收到了【切换到纯音频聊天模式】，处理过程如下：
	 * <ol>
	 * <li>1.切换到纯音频聊天模式。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 */
	public static void handleVideoCallSwitchToAudio(Context context, String payload)
	{
		// Acts on whatever call is current, without checking the sender in the payload.
		ActiveCall videoCall = MyApplication.getInstance().getNetworkManager()
				.getCurrentCall();
		if (videoCall != null)
		{
				// The true flag is passed straight through to the call's switch.
				videoCall.switchToAudio(true);
		} else
		{
			// With no current call, the switch request is only logged.
			Log.d(TAG, "收到了来自" + payload
					+ "的视频聊天：切换到纯音频聊天模式.");
		}
	}


	/**
	 * 收到了【切换回音视频聊天模式】，处理过程如下：
	 * <ol>
	 * <li>1.切换回音视频聊天模式。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 */
	public static void handleVideoCallSwitchToVideo(Context context, String payload)
	{
		// The sender in the payload is not compared with the current call.
		ActiveCall videoCall = MyApplication.getInstance().getNetworkManager()
				.getCurrentCall();
		if (videoCall != null)
		{
				// Mirrors the audio switch, again passing true.
				videoCall.switchToVideo(true);
		} else
		{
			// Logged only when no call is in progress.
			Log.d(TAG, "收到了来自" + payload
					+ "的视频聊天：切换回音视频聊天模式.");
		}
	}


	/**
	 * 收到了好友的【视频聊天请求】：如果app在前台且观察者不为null，则直接通知观察者弹出ui界面，
	 * 否则以Notification的方式通知用户。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体（即对方的uid）
	 * @param videoCallObserver
	 *            视频聊天的回调观察者实例
	 *
	 */
	public static void handleVideoCallRequest(Context context, String payload
			, Observer videoCallObserver)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// The whole payload is used as the caller's uid, without parsing.
		String uid = payload;
		if (uid != null)
		{
			boolean isAppForeground = MyApplication.getInstance().isAppForeground();
			// The popup is used only when the app is in the foreground and an observer exists.
			// Otherwise, for example in the background with an observer set, a system notification
			// is shown instead.
			if (isAppForeground && videoCallObserver != null)
			{
				// The observer receives the caller uid as its argument.
				Log.w(TAG, "！！！收到了好友的[实时视频]聊天请求，聊天观察者对象不为null，直接通过弹出ui界面通知用户了。");

				// app当前处于前台运行，则直接弹出ui界面哟
				videoCallObserver.update(null, uid);
			} else
			{
				// This branch is taken when the app is in the background or no observer is set.
				Log.w(TAG, "！！！收到了好友的[实时视频]聊天请求，但聊天观察者对象为null，只能用Notification的方式通知用户了（isAppInForeground="+isAppForeground+"）！");
				// A caller not in the friend list is shown as "null(uid)" in the notification
				// text.
				UserEntity friendInfo = appSession.getFriendsListProvider().getFriendInfo(uid);
				String messageContent = (friendInfo != null ? friendInfo.getNickNameWithRemark()
						: "null(" + uid + ")");
				// Posts the incoming video-call notification with the caller's label.
				SystemNotifier.notifyVideoCallIncoming(context, uid, messageContent);
			}
		} else
		{
			// Reached only when the payload itself is null.
			Log.w(TAG, "收到了好友的[实时视频]聊天请求，但传过来的UID="+uid+",这中间肯定出错了！");

		}
	}


	/**
	 * 收到了【视频聊天取消请求】，把对方uid通知给观察者。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 * @param videoCallObserver
	 *            视频聊天的回调观察者实例
	 *
	 */
	public static void handleVideoCallCancel(Context context, String payload
			, Observer videoCallObserver)
	{
		// The payload is passed on unchecked as the uid, and may be null.
		String uid = payload;
		// Without an observer, the cancel reaches no screen.
		if(videoCallObserver != null)
		{
			// Passes the canceller's uid to the observer.
			videoCallObserver.update(null, uid);
		} else
		{
			// The cancel is only logged when no observer is registered.
			Log.d(TAG, "收到了来自" + uid
					+ "的取消视频聊天请求，但videoCallOutObserver==null，无法通知上层界面!");
		}
	}


	/**
	 * 收到了【视频聊天请求 被对方拒绝】，通知观察者。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 * @param videoCallRejectedCallbackObserver
	 *            视频聊天的回调观察者实例
	 *
	 */
	public static void handleVideoCallRejected(Context context, String payload
			, Observer videoCallRejectedCallbackObserver)
	{
		// Prints to standard output in addition to the logcat calls used elsewhere.
		System.out.println("NTMD:收到拒绝了！！！！！！！！！！！！！！");
		// The uid appears only in the log message.
		String uid = payload;
		if(videoCallRejectedCallbackObserver!=null)
		{
			// The observer gets 0, not the uid.
			videoCallRejectedCallbackObserver.update(null, 0);
		} else
		{
			// Logged only when no observer is registered.
			Log.d(TAG, "收到了来自" + uid
					+ "的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
		}
	}


	/**
	 * 收到了好友的【实时语音聊天请求】：如果app在前台且有观察者不为null，则直接通知该观察者弹出ui界面，
	 * 否则以Notification的方式通知用户。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 * @param realTimeVoiceCallComeObserver
	 *            首先通知的观察者实例
	 * @param realTimeVoiceCallComeAndAppInBackgroundObserver
	 *            前者为null时通知的观察者实例
	 *
	 */
	public static void handleRealTimeVoiceCallRequest(Context context, String payload
			, Observer realTimeVoiceCallComeObserver, Observer realTimeVoiceCallComeAndAppInBackgroundObserver)
	{
		// The session is needed only for the friend-name lookup in the notification path.
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// Unlike the video request, the voice request payload is parsed by VoiceCallPayload to
		// extract the caller uid.
		String uid = VoiceCallPayload.parseRequestUid(payload);
		if (uid != null)
		{
			boolean isAppForeground = MyApplication.getInstance().isAppForeground();
			// In the foreground, the first observer is tried, then the background observer, and
			// the method returns after whichever one is notified. If the app is in the background,
			// or both observers are null, control falls through to the notification.
			if (isAppForeground)
			{
				if (realTimeVoiceCallComeObserver != null)
				{
					Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，聊天观察者对象不为null，直接通过弹出ui界面通知用户了。");

					// Passes the caller uid to the observer.
					realTimeVoiceCallComeObserver.update(null, uid);
					return;
				}
				else if(realTimeVoiceCallComeAndAppInBackgroundObserver != null)
				{
					Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，聊天观察者对象不为null，直接通过弹出ui界面通知用户了。");

					// Gets the same uid argument as the first observer.
					realTimeVoiceCallComeAndAppInBackgroundObserver.update(null, uid);
					return;
				}
			}

			// Reached when the app is in the background or neither observer exists.
			Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，但聊天观察者对象为null，只能用Notification的方式通知用户了（isAppInForeground="+isAppForeground+"）！");
			// Non-friend callers are labelled "null(uid)", as in the video path.
			UserEntity friendInfo = appSession.getFriendsListProvider().getFriendInfo(uid);
			String messageContent = (friendInfo != null ? friendInfo.getNickNameWithRemark()
					: "null(" + uid + ")");

			// Posts the incoming voice-call notification.
			SystemNotifier.notifyVoiceCallIncoming(context, uid,messageContent);
		} else
		{
			// A payload the parser cannot read ends here with only a warning.
			Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，但传过来的UID="+uid+",这中间肯定出错了！");
		}
	}


	/**
	 * 收到了【实时语音聊天取消】，把对方uid通知给观察者。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 * @param realTimeVoiceCallComeObserver
	 *            实时语音聊天的回调观察者实例
	 *
	 */
	public static void handleRealTimeVoiceCallCancel(Context context, String payload
			, Observer realTimeVoiceCallComeObserver)
	{
		// Uses the cancel-specific parser; the uid may be null and is still passed on.
		String uid = VoiceCallPayload.parseCancelUid(payload);
		if(realTimeVoiceCallComeObserver!=null)
		{
			// Passes the parsed uid, possibly null, to the observer.
			realTimeVoiceCallComeObserver.update( null, uid);
		} else
		{
			// Logged only when no observer is registered.
			Log.d(TAG, "收到了来自" + uid
					+ "的取消实时语音聊天请求，但realTimeVoiceCallComeObserver==null，无法通知上层界面!");
		}
	}


	/**
	 * 收到了【实时语音聊天同意】，通知观察者。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 * @param realTimeVoiceCallOutObserver
	 *            实时语音聊天的回调观察者实例
	 *
	 */
	public static void handleRealTimeVoiceCallAccepted(Context context, String payload
			, Observer realTimeVoiceCallOutObserver)
	{
		// The parsed uid is used only in the log.
		String uid = VoiceCallPayload.parseAcceptUid(payload);
		if(realTimeVoiceCallOutObserver!=null)
		{
			// As with a rejected video call, the observer receives 0 rather than the uid.
			realTimeVoiceCallOutObserver.update(null, 0);
		} else
		{
			// Logged only when no observer is registered.
			Log.d(TAG, "收到了来自" + uid
					+ "的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
		}
	}


	/**
	 * 收到了【实时语音聊天结束】，如果当前有进行中的通话，则提示对方已退出并结束之。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息体
	 *
	 */
	public static void handleRealTimeVoiceCallEnd(Context context, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		// The uid is parsed only for the log below; any current call is ended whoever sent this.
		String uid = VoiceCallPayload.parseEndUid(payload);

		// Reads the same current-call slot that the video handlers use.
		ActiveCall realTimeVoiceCall = appSession.getCurrentCall();
		if (realTimeVoiceCall != null)
		{
			// Shows the same partner-left string as the video end, then finishes the call.
			realTimeVoiceCall.showMessage(context.getString(R.string.partnet_exit_talk), true);
			realTimeVoiceCall.finish();
		} else
		{
			// With no call in progress, this log is the only effect.
			Log.d(TAG, "收到了来自" + uid
					+ "的实时语音聊天：结束本次实时语音聊天指令.");
		}
	}

	/**
	 * 收到了【游客发送的普通消息】，把该消息加入聊天消息中。
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param messageFrom
	 *            发送消息的userId
	 * @param payload
	 *            消息内容
	 */
	public static void handleGuestMessage(Context context, String messageFrom, String payload)
	{
		// Guests are not checked against the friend list.
		Gson gson = new Gson();
		// Gson returns null for an empty payload, and the next line calls toString on the result.
		MsgBody4Guest gm = gson.fromJson(payload, MsgBody4Guest.class);
		// Logs the decoded guest body.
		Log.d(TAG, gm.toString());

		// 因为是游客聊天，所以聊天对象是消息中的“游客”
		ChatMessageProvider.addMessage(context, 1,messageFrom
				, gm.getF(), gm.getNickName(), gm.getTy(), gm.getM(), 0, true, true, gm);

	}

	/**
	 * 收到了【群聊消息】，处理过程如下：
	 * <ol>
	 * <li>1.如果该群在我的群列表里（或为世界聊天），把该消息加入对应群的聊天消息中。</li>
	 * <li>2.否则本条消息被忽略。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param messageFrom
	 *            发送消息的userId
	 * @param payload
	 *            消息内容
	 */
	public static void handleGroupChatMessage(Context context, String messageFrom, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		// The group chat body uses the same DTO as the system notices.
		Gson gson = new Gson();
		MsgBody4Group gm = gson.fromJson(payload, MsgBody4Group.class);

		// This log calls toString directly, without the null check the system-notice handlers use.
		Log.d(TAG, gm.toString());

		// 根据消息中的“groupId”对应的group对象信息
		String group_id = gm.getT();
		// The same world-chat or cached-group resolution as the system notices.
		GroupEntity group_info = GroupEntity.isWorldChat(group_id)
				?DisplayNameUtils.getWorldChatGroup():appSession.getGroupsProvider().getGroupInfoByGid(group_id);
		// 更新“会话”
		if (group_info != null)
		{
			// 更新"相关的群聊消息列表"ui
			GroupCacheUpdater.addMessage(context,messageFrom
					, group_info.getG_id(), group_info.getG_name(), gm, 0,true, true, gm);
		} else
		{
			// The warning reports the sender from field F of the body, not the messageFrom
			// argument.
			Log.w(TAG, "来自userid=" + gm.getF() + "的群聊消息虽收到，但目标群"
					+ group_id + "并不在我的群列表里，本条群消息将被忽略！！");
		}
	}


	/**
	 * 收到了【我被邀请加群成功】，处理过程如下：
	 * <ol>
	 * <li>1.把该群加入缓存。</li>
	 * <li>2.通知UI。</li>
	 * <li>3.显示一条被邀请加入群聊的提示消息。</li>
	 * </ol>
	 *
	 * @param context
	 *            "上下文"环境变量
	 * @param payload
	 *            消息内容
	 */
	public static void handleInvitedToGroupSuccess(Context context, String payload)
	{
		// The invite response carries the group id, name and inviter nickname used below.
		AppSession appSession = MyApplication.getInstance().getNetworkManager();

		Gson gson = new Gson();
		// Gson returns null for an empty payload, which the check below handles.
		CMDBody4MyselfBeInvitedGroupResponse mm = gson.fromJson(payload
				, CMDBody4MyselfBeInvitedGroupResponse.class);

		// Logs null when the payload decoded to nothing.
		Log.d(TAG, (mm != null ? mm.toString() : null));

		// A null response skips caching, the notification and the system message together.
		if (mm != null)
		{
			/** 把回来的信息设置到缓存中 */
			appSession.getGroupsProvider().addInvitedGroup(mm);

			// 通知UI已加入该群
			SystemNotifier.notifyJoinedGroup(context,mm.getG_name(), mm.getG_id());

			// 更新会话
			String lastMessage = "\"" + mm.getInitveBeNickName() + "\"";
			// The message reads as the quoted inviter nickname followed by an invitation phrase,
			// and is stored as a system message under the new group.
			lastMessage += "邀请您加入了群聊";
			// Runs after addInvitedGroup, so the group is already cached when the system message
			// is added.
			GroupCacheUpdater.addSystemMessage(context, mm.getG_id(), mm.getG_name(), lastMessage, 0, true, true);

		} else
		{
			// Reached only when the invite payload decoded to null.
			Log.w(TAG, "来自gid=null的加群成功后通知，但ge==null，本条通知将被忽略！！");
		}
	}


	/**
	 * 收到了群聊系统MT47指令/通知，把该消息加入对应群的聊天消息中。
	 *
	 * @param context
	 *            上下文
	 * @param messageFrom
	 *            发送消息的userId
	 * @param payload
	 *            消息json
	 */
	public static void handleGroupSystemMessageMt47(Context context, String messageFrom, String payload)
	{
		// 获取UI上下文context上的网络通信管理者对象
		AppSession appSession = MyApplication.getInstance().getNetworkManager();
		// The MT47 body is decoded the same way as the other group system notices.
		Gson gson = new Gson();
		MsgBody4Group gm = gson.fromJson(payload, MsgBody4Group.class);

		// Logs null when Gson produced no body.
		Log.d(TAG, (gm != null ? gm.toString() : null));

		// 根据消息中的“groupId”对应的group对象信息
		String group_id = gm.getT();
		// The group must be world chat or cached; unknown groups are dropped.
		GroupEntity group_info = GroupEntity.isWorldChat(group_id)
				?DisplayNameUtils.getWorldChatGroup():appSession.getGroupsProvider().getGroupInfoByGid(group_id);
		// 更新“会话”
		if (group_info != null)
		{

			/* 更新"相关的群聊消息列表"ui */
			GroupCacheUpdater.addMessage(context,null
					,group_info.getG_id(), group_info.getG_name(), gm, 0, true, true, gm);

		} else
		{
			// Only this warning records a notice for a group that is not cached.
			Log.w(TAG, "来自userid=" + messageFrom + "的群聊系统MT47指令/通知"
					+ "虽收到，但目标群" + group_id + "并不在我的群列表里，本条群消息将被忽略！！");
		}
	}
}
