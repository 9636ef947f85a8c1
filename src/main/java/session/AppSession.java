/*
 * Holds the logged-in user's client state: the user, the IM connection, the active call, and the
 * in-memory providers for friends, groups, reminders, the friend-request flag, messages per chat
 * type and alarms. login stores the user at once, then starts a thread that fetches friends and
 * groups over HTTP, posts them to the main thread and opens the IM connection. release takes the
 * user and the connection under this object's lock, swaps in empty per-user providers, and closes
 * the connection and sends the logout on a new thread. Both background steps compare their user
 * with localUserInfo, so work from an earlier login is dropped after a release or a new login.
 */
package session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import call.ActiveCall;

import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LogoutInfo;

import config.AppConfig;

import im.ImMessageRouter;

import imclient.ImClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 客户端的会话：登录用户，其IM连接，以及其各项数据的提供者
 */
public class AppSession
{
	private static final String TAG = AppSession.class.getSimpleName();

	private final Context context;
	/** 当前登录用户，未登录时为null */
	private volatile UserEntity localUserInfo = null;
	/** IM连接，未登录或尚未连上时为null */
	private ImClient imClient = null;
	/** 当前进行中的音视频通话，没有时为null */
	private ActiveCall currentCall = null;

	private GroupsProvider groupsProvider = new GroupsProvider();
	private FriendsListProvider friendsListProvider = new FriendsListProvider();
	private RemindersProvider remindersProvider = new RemindersProvider();
	private FriendRequestNotice friendRequestNotice = new FriendRequestNotice();
	/** 各聊天类型（0好友、1陌生人、2群）的消息 */
	private MessagesProvider[] messagesProviders = {new MessagesProvider(), new MessagesProvider(), new MessagesProvider()};
	private AlarmsProvider alarmsProvider = new AlarmsProvider();
	/**
	 * Created once from the context and, like refreshNotifier, kept across release, unlike the
	 * per-user providers above.
	 */
	private final ChatDataProvider chatDataProvider;
	private final RefreshNotifier refreshNotifier = new RefreshNotifier();
	/** 当前打开的聊天（群id等），没有时为null */
	private volatile String currentChatId = null;

	public AppSession(Context context)
	{
		this.context = context;
		this.chatDataProvider = new ChatDataProvider(context);
	}

	public UserEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	/**
	 * 登录成功后调用：会话从此持有该用户，并在后台载入其好友和群、连接IM
	 */
	public void login(UserEntity user)
	{
		this.localUserInfo = user;
		// The user is visible to getLocalUserInfo immediately, before the friends, groups or
		// imClient are ready; the network calls run off the calling thread.
		new Thread(() -> connect(user)).start();
	}

	private void connect(UserEntity user)
	{
		// friends stays null when the friend-list request fails, and fetchGroups returns null on
		// failure, so either reset below can receive null.
		ArrayList friends = null, groups = null;
		DataFromServer d = HttpRestHelper.getFriendList(user.getUser_uid());
		if (d.isSuccess())
			friends = HttpRestHelper.parseContactList((String) d.getReturnValue());
		groups = GroupsProvider.fetchGroups(user.getUser_uid());
		final ArrayList friendList = friends, groupList = groups;
		// 在主线程上换入，先于随后IM收到的消息
		new Handler(Looper.getMainLooper()).post(() -> {
			// The identity check drops the result when release or another login ran while the
			// requests were in flight, so a logged-out user's lists never land in the fresh
			// providers.
			if (user == localUserInfo)
			{
				friendsListProvider.getFriendsList().reset(friendList);
				groupsProvider.reset(groupList);
				// 显示的名称随之变化，打开着的聊天界面整体刷新
				refreshNotifier.notifyRefresh();
			}
		});

		try
		{
			ImClient c = ImClient.connect(AppConfig.imServerHost, AppConfig.imServerPort, user.getUser_uid()
					, user.getToken(), new ImMessageRouter(context));
			// The lock pairs with release and getImClient: a connection is stored only while the
			// same user is still logged in, otherwise it is closed below.
			synchronized (this)
			{
				if (user == localUserInfo)
				{
					imClient = c;
					return;
				}
			}
			// 连接期间已注销
			c.close();
		}
		catch (IOException e)
		{
			// A failed connection leaves imClient null; this method does not retry.
			Log.w(TAG, "IM连接失败：" + e.getMessage());
		}
	}

	/**
	 * 注销：清除会话中的用户及其数据，并在后台关闭IM连接、通知服务端
	 */
	public void release()
	{
		final UserEntity user;
		final ImClient im;
		// Reading and clearing the user and connection together means a concurrent connect either
		// stored its client before this block, so it is closed here, or sees localUserInfo changed
		// and closes its own client.
		synchronized (this)
		{
			user = localUserInfo;
			localUserInfo = null;
			im = imClient;
			imClient = null;
		}
		// Providers are replaced, not cleared, so views still holding the old objects keep the old
		// data and must fetch the new ones through the getters.
		groupsProvider = new GroupsProvider();
		friendsListProvider = new FriendsListProvider();
		remindersProvider = new RemindersProvider();
		friendRequestNotice = new FriendRequestNotice();
		messagesProviders = new MessagesProvider[]{new MessagesProvider(), new MessagesProvider(), new MessagesProvider()};
		alarmsProvider = new AlarmsProvider();
		// With no user logged in, release only resets the providers and starts no thread.
		if (user != null)
		{
			// Closing the connection and the logout request both run off the caller's thread, in
			// that order.
			new Thread(() -> {
				if (im != null)
					im.close();
				LogoutInfo logoutInfo = new LogoutInfo();
				logoutInfo.setUid(user.getUser_uid());
				HttpRestHelper.logout(logoutInfo);
			}).start();
		}
	}

	public synchronized ImClient getImClient()
	{
		return imClient;
	}

	public GroupsProvider getGroupsProvider()
	{
		return groupsProvider;
	}

	public FriendsListProvider getFriendsListProvider()
	{
		return friendsListProvider;
	}

	public RemindersProvider getRemindersProvider()
	{
		return remindersProvider;
	}

	public FriendRequestNotice getFriendRequestNotice()
	{
		return friendRequestNotice;
	}

	public MessagesProvider getGroupMessagesProvider()
	{
		// Same as getMessagesProvider(2).
		return messagesProviders[2];
	}

	/**
	 * @param chatType 0好友、1陌生人、2群
	 */
	public MessagesProvider getMessagesProvider(int chatType)
	{
		// A chat type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return messagesProviders[chatType];
	}

	public ChatDataProvider getChatDataProvider()
	{
		return chatDataProvider;
	}

	public AlarmsProvider getAlarmsProvider()
	{
		return alarmsProvider;
	}

	public RefreshNotifier getRefreshNotifier()
	{
		return refreshNotifier;
	}

	public void setCurrentChatId(String currentChatId)
	{
		this.currentChatId = currentChatId;
	}

	public ActiveCall getCurrentCall()
	{
		return currentCall;
	}

	public void setCurrentCall(ActiveCall currentCall)
	{
		this.currentCall = currentCall;
	}
}
