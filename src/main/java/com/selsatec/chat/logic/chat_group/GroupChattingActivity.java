/*
 * Runs the chat screen for a multi-person conversation, either a regular group or a BBS-mode chat
 * as reported by isBbsMode(). The parent's hook methods fill it in: initDataFromIntent sets toId
 * and chatTitle, and initViews relies on them to build the adapter, bind the provider's observable
 * message list and attach the mute, prohibit and @ helpers. List changes reach the screen through
 * the message observer, which refreshes the adapter, scrolls or bumps the unread balloon. Sends go
 * through MessageSender with the current quote and @ targets. Mute state from a background query
 * and from broadcasts is checked by canSpeak before every send.
 */
package com.selsatec.chat.logic.chat_group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import chatinput.PlusMenuPanel;
import chatinput.ProhibitManager;
import chatview.BottomPanel;
import chatview.QuoteHelper;
import chatview.UnreadBalloon;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.logic.chat_root.AbstractChattingActivity;
import com.selsatec.chat.logic.chat_root.face.FaceBoardView;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.QuoteMeta;

import filesend.FileSendHelper;

import groupinfo.GroupInfoLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

import media.MediaHelper;

import mention.AtMentionHelper;

import msglist.MessagesListAdapter;

import permission.PermissionHelper;

import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.ChatBroadcasts;
import app.chat.broadcast.GroupPrefs;

import sender.ForwardResender;
import sender.MessageResender;
import sender.MessageSender;

import uikit.KeyboardUtils;
import uikit.ObserverCallback;

/**
 * 多人会话（聊天室或群聊）的聊天窗口。
 */
public class GroupChattingActivity extends AbstractChattingActivity
{
	private static final String LOG_TAG = GroupChattingActivity.class.getSimpleName();
	
	/**
	 * Starts true and is recomputed in onResume as the inverse of the show-nickname preference;
	 * the adapter reads it through isSilentMode().
	 */
	private boolean silentMode = true;

	private Button backBtn = null;
	private ViewGroup userHintLayout = null;
	private ViewGroup silenceLayout = null;
	private CheckBox silenceCheckBox = null;
	private ViewGroup groupInfoLayout = null;
	private Button groupInfoBtn = null;
	private ViewGroup muteAllTipLayout = null;
	private TextView muteAllTipText = null;
	private ViewGroup chatInputRow = null;
	private BroadcastReceiver muteStateReceiver = null;
	private BroadcastReceiver muteMemberListReceiver = null;
	/**
	 * Stays null until the first background mute-list query finishes; callers use
	 * Boolean.TRUE.equals, so null is treated as not being in the mute list.
	 */
	private Boolean amIInGroupMuteList = null;
	private TextView titleView;
	private ImageView silentIcon;
	/**
	 * Package-private so that SendDoneObserver can clear it through its activity reference.
	 */
	EditText msgEdit;
	private Button sendVoiceBtn;
	private Button sendBtn;
	private Button plusBtn;
	private TextView prohibitText;
	private ListView listView;
	// 未读消息提示气球
	private UnreadBalloon unreadBalloon = null;
	private LinearLayout rootLayout = null;

	/**
	 * Created in initViews with the rootLayout and toId; the plus menu's first two items and
	 * onActivityResult call it, so it must exist before either can run.
	 */
	MediaHelper mediaHelper = null;
	// 发送语音对话框
	private SendVoiceDialog sendVoiceDialog = null;
	
	// 表情盘
	private FaceBoardView faceBoard;
	private Button openFaceBtn;
	
	// “加号”菜单面板
	private BottomPanel inputPanel = null;
	private FrameLayout bottomContent = null;

	/**
	 * 消息ListView的适配器
	 */
	private GroupMessageAdapter adapter;
	
	/**
	 * Stays null in BBS mode because setupAtMention only runs for groups, which is why every use
	 * is guarded by a null check.
	 */
	AtMentionHelper atMentionHelper = null;

	// 消息列表数据
	private ArrayListObservable messageList = null;
	/**
	 * Kept so that unbindMessageList can detach exactly this observer from the provider's list in
	 * onDestroy.
	 */
	private ObserverCallback messageObserver = null;
	// 整体刷新列表的观察者
	private ObserverCallback refreshObserver = createRefreshObserver();
	// 接收群名称变更的广播
	private BroadcastReceiver groupNameReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so that any use of chatType during the parent's creation steps
		// already sees the group value.
		chatType = 2;

		// 调用父类的方法
		super.onCreate(savedInstanceState);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The parent handles the result first; the branches below then route by request code.
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 1001 || requestCode == 1002)
		{
			mediaHelper.onActivityResult(requestCode, resultCode, data);
		}
		else if(requestCode == 1004)
		{
			FileSendHelper.onFileChosen(this
					, requestCode
					, resultCode
					, data
					, 2
					, toId, null);
		}
		else if(requestCode == 1007)
		{
			// Only result codes 2001 and 2002 close this chat; any other result from request 1007
			// leaves the screen open.
			if(resultCode == 2001 || resultCode == 2002)
				finish();
		}
		else if(requestCode == 1006)
		{
			super.handleLocationResult(data);
		}
		else if(requestCode == 1011)
		{
			// Request 1011 is shared by the plus menu's items 7 and 8, so both target-choose flows
			// end up here.
			super.handleTargetChooseResult(this, adapter, data);
		}
		else if(requestCode == 1012)
		{
			super.handleForwardResult(this, adapter, data);
		}
		else if(requestCode == 1015)
		{
			super.handleContactCardResult(this, data);
		}
		// “@”对象选择完毕
		else if(requestCode == 1013)
		{
			if(atMentionHelper != null)
			{
				// The chosen members are handed to the @ helper, and then any quote shown in the
				// input area is cleared with showQuote(null).
				atMentionHelper.onTargetsChosen(this, adapter, toId, data);
				showQuote(null);
			}
		}
	}

	/**
	 * 释放资源.
	 */
	@Override
	protected void onDestroy()
	{
		// dismiss rather than hide, because the activity is going away; onPause only hides the
		// dialog so it can be shown again.
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();

		if(adapter != null)
			adapter.release();

		// 移除消息列表上的观察者
		unbindMessageList(toId);
		// BBS mode keeps the refresh observer over onPause, so it is removed here
		getNetworkManager().getRefreshNotifier().removeObserver(refreshObserver);
		// Detaching the prohibit observer stops the shared ProhibitManager entry for this gid from
		// calling back into the views of a destroyed activity.
		ProhibitManager.getInstance()
				.getEntry(toId)
				.setObserver(null);

		// In BBS mode the helper is never created, so reset only runs for group chats.
		if(!isBbsMode() && atMentionHelper != null)
			atMentionHelper.reset();
		
		// 注销广播接收器
		ChatBroadcasts.unregisterGroupNameReceiver(this, groupNameReceiver);
		// The mute receivers are only unregistered when they were created in
		// initBroadcastReceivers.
		if(muteStateReceiver != null)
			ChatBroadcasts.unregisterGroupMuteAllReceiver(this, muteStateReceiver);
		if(muteMemberListReceiver != null)
			ChatBroadcasts.unregisterGroupMuteMemberListReceiver(this, muteMemberListReceiver);

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 当前会话置为null
		getNetworkManager().setCurrentChatId(null);
		if(!isBbsMode())
			getNetworkManager().getRefreshNotifier().setObserver(null);

		if(sendVoiceDialog != null)
		{
			sendVoiceDialog.hide();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// 状态有变化时才刷新列表
		if(silentMode != (silentMode = !GroupPrefs.isShowNickname(this, toId)))
			adapter.notifyDataSetChanged();

		// The icon is shown only when the message tone for this gid is off.
		silentIcon.setVisibility((GroupPrefs.isMsgToneOpen(this, toId)) ? View.GONE : View.VISIBLE);

		// 设置当前会话
		getNetworkManager().setCurrentChatId(toId);
		// 设置整体刷新列表的观察者
		getNetworkManager().getRefreshNotifier().setObserver(refreshObserver);

		// Mute state is re-queried on each resume so that changes made while the screen was hidden
		// are picked up.
		if(!isBbsMode())
			refreshMuteState();

		if(isBbsMode())
		{
			getNetworkManager().getAlarmsProvider().getBbsAlarm().resetUnread(true);
		}
		else
		{
			// Outside BBS mode the unread count for this gid is updated to zero; BBS mode resets
			// its own alarm instead.
			getNetworkManager().getAlarmsProvider()
					.updateUnreadCount(9
					, toId
					, 0
					, true);

			// 加载群名
			GroupEntity group = getNetworkManager().getGroupsProvider().getGroupInfoByGid(toId);
			// The title shows the group name followed by its member count, e.g. "Team(12)"; if the
			// group is not cached, the title from the intent stays.
			if(group != null)
				setTitleText(group.getG_name() + "(" + group.getG_member_count() + ")");
		}

	}

	/**
	 * 群聊信息列表的适配器.
	 */
	private class GroupMessageAdapter extends MessagesListAdapter
	{
		/**
		 * The final false argument is passed unchanged to MessagesListAdapter.
		 */
		public GroupMessageAdapter(Activity activity, ListView listView, int chatType
				, String toId)
		{
			super(activity, listView, chatType, toId, false);
		}

		@Override
		protected ArrayListObservable getMessageList()
		{
			// Returns the activity's field rather than a captured copy, so reassigning messageList
			// in initViews is seen by the adapter right away.
			return messageList;
		}

		@Override
		protected void onListScrolledToBottom()
		{
			// Reaching the bottom means the new messages have been seen, so the balloon is hidden.
			if(unreadBalloon != null)
				unreadBalloon.hide();
		}

		@Override
		protected void onResendMessage(Message message)
		{
			// Forwarded outgoing messages have their own resend path; all other messages go
			// through MessageResender.
			if(message.isForwardOutgoing())
				ForwardResender.resend((Activity)context, GroupChattingActivity.this.chatType, message
						, GroupChattingActivity.this.toId
						, null
						, null);
			else
				MessageResender.resend((Activity)context, GroupChattingActivity.this.chatType, message
						, GroupChattingActivity.this.toId, null);
		}

		@Override
		protected void onResendContent(int type, boolean run, String msg, String msgFingerPrint)
		{
			// Nothing is sent when run is false; type 1 resends text, type 2 resends media, and
			// other types are ignored.
			if(run)
			{
				if(type == 1)
				{
					MessageSender.resendText((Activity)context, GroupChattingActivity.this.chatType
							, GroupChattingActivity.this.toId, null
							, msg
							, msgFingerPrint
							, null);
				}
				else if(type == 2)
				{
					MessageSender.resendMedia((Activity)context, GroupChattingActivity.this.chatType
							, GroupChattingActivity.this.toId, null
							, msg
							, msgFingerPrint
							, null);
				}
			}
		}

		@Override
		protected boolean isSilentMode()
		{
			return silentMode;
		}

		// 位置越界时返回-1
		@Override
		public int getItemViewType(int position)
		{
			// IGNORE_ITEM_VIEW_TYPE: ListView does not recycle a view for an out-of-range row.
			if(!isValidPosition(position))
				return IGNORE_ITEM_VIEW_TYPE;
			return super.getItemViewType(position);
		}

		// 位置越界时不创建视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Returning null for an out-of-range row matches getItemViewType, which ignores such
			// rows.
			if (!isValidPosition(position))
				return null;
			return super.getView(position, convertView, parent);
		}
		
		/**
		 * Valid positions run from 0 to size - 1; with 3 messages, 0 to 2 pass and 3 or -1 fail. A
		 * missing list makes every position invalid.
		 */
		private boolean isValidPosition(int position)
		{
			// 没有观察数据或数据越界的情况
			if (getMessageList() == null
					|| position < 0
					|| position > getMessageList().getDataList().size() - 1)
				return false;
			return true;
		}
	}
	
	protected void sendInputText(ObserverCallback afterProcessed)
	{
		// The raw text is sent as it stands, and afterProcessed decides what happens to the input
		// once sending is processed.
		sendMessage(msgEdit.getText().toString(), afterProcessed);
	}

	/**
	 * 文字消息发送后的处理：清空输入框、引用、禁言提示和“@”状态。
	 */
	class SendDoneObserver extends ObserverCallback
	{
		/**
		 * Holds the activity explicitly so the callback can reach its package-private fields
		 * msgEdit and atMentionHelper.
		 */
		final GroupChattingActivity activity;

		SendDoneObserver(GroupChattingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onUpdate(Observable observable, Object data)
		{
			// 消息发送后清空输入框
			activity.msgEdit.setText("");
			// 清除引用
			if(activity.quoteHelper != null)
				activity.quoteHelper.clear();

			// 重置禁言提示
			ProhibitManager.getInstance().getEntry(activity.toId).reset();

			// 重置“@”状态
			if(!activity.isBbsMode() && activity.atMentionHelper != null)
				activity.atMentionHelper.reset();
		}
	}

	private void unbindMessageList(String gid)
	{
		// The list is fetched from the provider again, so the observer is removed from the list
		// the provider currently holds for this gid.
		messageList = getNetworkManager().getGroupMessagesProvider().getMessages(this, gid);
		if (messageList != null && messageObserver != null)
			messageList.unregisterObserver(messageObserver);
	}

	private void setTitleText(String title)
	{
		// chatTitle is kept in step with the visible title so both always show the same name.
		this.chatTitle = title;
		titleView.setText(title);
	}

	@Override
	protected MessagesListAdapter getListAdapter()
	{
		return adapter;
	}

	@Override
	protected EditText getInputEditText()
	{
		return msgEdit;
	}
	
	@Override
	protected void initBroadcastReceivers()
	{
		super.initBroadcastReceivers();
		// 注册群名称被更改通知接收器
		ChatBroadcasts.registerGroupNameReceiver(this, groupNameReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Broadcasts about other groups are only logged; the title changes only when gid
				// equals toId.
				String updateGID = intent.getStringExtra("gid");
				String newGroupName = intent.getStringExtra("newGroupName");
				Log.i(LOG_TAG, "【群名称被修改】收到 (gid=" + updateGID + "，newGroupName=" + newGroupName + ") 已被修改的广播通知！");
				if(updateGID != null && updateGID.equals(toId))
				{
					setTitleText(newGroupName);
					Log.i(LOG_TAG, "【群名称被修改】当前聊天界面标题更新成功！");
				}
			}
		});

		// 注册全员禁言与禁言列表变更的广播接收器
		ChatBroadcasts.registerGroupMuteAllReceiver(this, muteStateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Both mute receivers ignore null intents and other groups' gids, and re-run the
				// full mute query rather than reading state from the intent.
				String gid = intent != null ? intent.getStringExtra("gid") : null;
				if (gid != null && gid.equals(toId))
				{
					refreshMuteState();
				}
			}
		});
		ChatBroadcasts.registerGroupMuteMemberListReceiver(this, muteMemberListReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String gid = intent != null ? intent.getStringExtra("gid") : null;
				if (gid != null && gid.equals(toId))
				{
					refreshMuteState();
				}
			}
		});
	}
	
	@Override
	protected boolean isMessageOperable(Message message)
	{
		// 空消息或类型为90、91的消息不可操作
		if(message == null || message.getMsgType() == Message.TYPE_SYSTEM
				|| message.getMsgType() == 91)
			return false;
		
		// A member of the group may operate on any incoming message and on its own messages once
		// they are sent. Example: member, outgoing, still sending, so this test fails, and the
		// else branch also returns false because the status is not SENT.
		if(DisplayNameUtils.isInGroup(toId)
					&& ((message.isOutgoing() && message.getSendStatus() == Message.SEND_STATUS_SENT)
					|| !message.isOutgoing()))
			return true;
		else
		{
			// 发出的消息须发送成功后才可操作
			if(message.isOutgoing())
			{
				// Outside the group, only own sent messages get through, and the parent's
				// canOperateMessage has the final say; incoming messages are refused.
				if(message.getSendStatus() == Message.SEND_STATUS_SENT)
					return AbstractChattingActivity.canOperateMessage(message);
			}
		}
		
		return false;
	}
	
	@Override
	protected void refreshListView()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * 消息列表的观察者，在UI界面更新消息显示.
	 */
	private ObserverCallback createMessageObserver()
	{
		return new ObserverCallback()
		{
			@Override
			public void onUpdate(Observable observable, Object data)
			{
				// The adapter is refreshed first, then the update type decides whether to scroll
				// or count unread.
				adapter.notifyDataSetChanged();
				if(data != null)
				{
					// A non-null data value is expected to be an UpdateData whose payload, when
					// present, is a Message; anything else would fail the cast.
					ArrayListObservable.UpdateData change = (ArrayListObservable.UpdateData) data;
					// 如果是本人的消息则立即滚动至底部
					if(change.getData() != null && ((Message) change.getData()).isOutgoing())
					{
						if (adapter != null)
							adapter.scrollToBottom();
					}
					else
					{
						// 非贴底模式
						if (!adapter.isBottomMode())
						{
							// 新增消息时显示未读提示
							if (change.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add)
							{
								if(unreadBalloon != null)
									unreadBalloon.addUnread(1);
							}
						}
						// 贴底模式则立即滚动到底部
						else
						{
							if(adapter != null)
								adapter.scrollToBottom();
						}
					}
				}
			}
		};
	}

	/**
	 * 整体刷新列表数据.
	 */
	private ObserverCallback createRefreshObserver()
	{
		return new ObserverCallback()
		{
			@Override
			protected void onUpdate(Observable observable, Object data)
			{
				// Called for whole-list refreshes from the network manager's refresh notifier,
				// which onResume points at this observer.
				adapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	protected void initDataFromIntent()
	{
		// 必须调用父类的方法
		super.initDataFromIntent();

		// 取得参数中的数据
		ArrayList para = ActivityIntents.parseGroupChattingArgs(getIntent());
		// The parsed list is read by position: index 0 is the gid and index 1 is the initial
		// title.
		toId = (String) para.get(0);
		// 此标题将在UI初始化时被用做初始显示
		chatTitle = (String) para.get(1);
	}

	@Override
	protected void initListeners()
	{
		sendVoiceBtn.setOnClickListener(v -> {
			// The mute check comes before the prohibit check, so a muted user sees the mute tip,
			// never the prohibit hint.
			if(!canSpeak())
			{
				// Being in the mute list takes priority over the mute-all text when picking the
				// tip.
				int tipRes = Boolean.TRUE.equals(amIInGroupMuteList) ? R.string.group_mute_member_tip
						: R.string.group_mute_all_tip;
				WidgetUtils.showToast(getThisActivity(), getString(tipRes), WidgetUtils.ToastType.WARN);
				return;
			}
			if(!ProhibitManager.getInstance().getEntry(toId).isProhibited())
			{
				// The voice dialog is created lazily once the record permission is granted and is
				// reused afterwards; onPause hides it and onDestroy dismisses it.
				PermissionHelper.requestRecordAudio(this, (observable, data) -> {
					adapter.scrollToBottom();
					if(sendVoiceDialog == null)
						sendVoiceDialog = new SendVoiceDialog(this, toId, 2);
					sendVoiceDialog.show();
				}, null);
				return;
			}
			showSendProhibited();
		});
		sendBtn.setOnClickListener(v -> {
			if(!canSpeak())
			{
				int tipRes = Boolean.TRUE.equals(amIInGroupMuteList) ? R.string.group_mute_member_tip
						: R.string.group_mute_all_tip;
				WidgetUtils.showToast(getThisActivity(), getString(tipRes), WidgetUtils.ToastType.WARN);
				return;
			}
			if(!ProhibitManager.getInstance().getEntry(toId).isProhibited())
			{
				// A new SendDoneObserver is made for each send, so clean-up runs once for that
				// send.
				sendInputText(new SendDoneObserver(this));
				return;
			}
			showSendProhibited();
		});
		prohibitText.setOnClickListener(v -> showSendProhibited());
		backBtn.setOnClickListener(v -> finish());
		if(isBbsMode())
		{
			silenceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(isChecked)
				{
					// Checked means the tone is on. In BBS mode it is stored under the world-chat gid.
					GroupPrefs.setMsgToneOpen(getThisActivity(), true, GroupEntity.WORLD_CHAT_GID);
					silenceCheckBox.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_on);
					silenceCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					WidgetUtils.showToast(getThisActivity(), getStringRes(R.string.bbs_group_chatting_msg_tone_opend)
							, WidgetUtils.ToastType.OK);
					return;
				}
				GroupPrefs.setMsgToneOpen(getThisActivity(), false, GroupEntity.WORLD_CHAT_GID);
				silenceCheckBox.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_off);
				silenceCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				WidgetUtils.showToast(getThisActivity(), getStringRes(R.string.bbs_group_chatting_msg_tone_closed)
						, WidgetUtils.ToastType.OK);
			});
			silenceCheckBox.setChecked(GroupPrefs.isMsgToneOpen(this, GroupEntity.WORLD_CHAT_GID));
		}
		else
		{
			// Only groups get the info button; in BBS mode its layout is hidden in initViews.
			groupInfoBtn.setOnClickListener(v -> GroupInfoLauncher.startGroupInfo(getThisActivity(), toId, null));
		}
		setupInputListeners();
		// Runs after setupInputListeners, with the adapter that initViews has already created.
		super.initListView(this, listView, adapter);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);
		
		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(R.layout.chatting_list_view_group);
		titleView = (TextView)this.findViewById(R.id.multi_chatting_list_view_titileView);
		silentIcon = (ImageView)this.findViewById(R.id.multi_chatting_list_view_silentIconView);
		msgEdit = (EditText) this.findViewById(R.id.multi_chatting_list_view_msgEdit);
		sendVoiceBtn = (Button) this.findViewById(R.id.multi_chatting_list_view_sendVoiceBtn);
		sendBtn = (Button) this.findViewById(R.id.multi_chatting_list_view_sendBtn);
		plusBtn = (Button) this.findViewById(R.id.multi_chatting_list_view_plusBtn);
		backBtn = (Button) this.findViewById(R.id.multi_chatting_list_view_backBtn);
		prohibitText = (TextView) this.findViewById(R.id.multi_chatting_list_view_prohibitText);
		userHintLayout = (ViewGroup) this.findViewById(R.id.multi_chatting_list_view_userHintForBBS);
		silenceLayout = (ViewGroup) this.findViewById(R.id.multi_chatting_list_view_silenceLayout);
		silenceCheckBox = (CheckBox) this.findViewById(R.id.multi_chatting_list_view_silenceBtn);
		groupInfoLayout = (ViewGroup) this.findViewById(R.id.widget_title_viewGroupInfoLayout);
		groupInfoBtn = (Button) this.findViewById(R.id.widget_title_right_viewGroupInfoBtn);
		muteAllTipLayout = (ViewGroup) this.findViewById(R.id.group_mute_all_tip_tv);
		muteAllTipText = (TextView) this.findViewById(R.id.group_mute_all_tip_text);
		chatInputRow = (ViewGroup) this.findViewById(R.id.group_chat_input_row);

		if(isBbsMode())
		{
			silenceLayout.setVisibility(View.VISIBLE);
			groupInfoLayout.setVisibility(View.GONE);
			userHintLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			silenceLayout.setVisibility(View.GONE);
			groupInfoLayout.setVisibility(View.VISIBLE);
			userHintLayout.setVisibility(View.GONE);
			
			// Outside BBS mode the title from the intent is shown at once; onResume later replaces
			// it with the cached name and count.
			setTitleText(chatTitle);

			// 全员禁言/禁言列表：仅对群聊生效
			refreshMuteState();
		}

		listView = (ListView) this.findViewById(R.id.multi_chatting_list_view_listView);
		// Creates the adapter and balloon; this must happen before the message list is bound
		// below, which calls adapter.setItems.
		setupListView();

		rootLayout = (LinearLayout) this.findViewById(R.id.multi_chatting_list_view_rootLL);
		bottomContent = (FrameLayout) this.findViewById(R.id.multi_chatting_list_view_bottomContentFL);
		
		mediaHelper = new MediaHelper(this, rootLayout
				, toId, 2);

		setupInputPanel();
		setupFaceBoard();

		// 绑定消息列表数据及其观察者
		messageObserver = createMessageObserver();
		// The provider's list replaces the placeholder made in setupListView; the adapter reads
		// the field, so it follows the new list.
		messageList = getNetworkManager().getGroupMessagesProvider().getMessages(this
				, toId);
		messageList.registerObserver(messageObserver);
		adapter.setItems(messageList.getDataList());
		adapter.notifyDataSetChanged();

		// If the parent cannot restore a saved list position, the list starts at the newest
		// message.
		if(!restoreListPosition(listView))
			adapter.scrollToBottom();

		// 处理禁言提示
		setupProhibitObserver();

		// 设置@监听器
		if(!isBbsMode())
			setupAtMention();
	}
	
	private void showMuteTip(boolean isMuteAllNow, boolean amIOwner, boolean amIInGroupMuteList)
	{
		if (muteAllTipLayout == null || chatInputRow == null)
			return;
		boolean disable = (isMuteAllNow && !amIOwner) || amIInGroupMuteList;
		if (disable)
		{
			if (muteAllTipText != null)
				muteAllTipText.setText(amIInGroupMuteList ? R.string.group_mute_member_tip : R.string.group_mute_all_tip);
			muteAllTipLayout.setVisibility(View.VISIBLE);
			chatInputRow.setVisibility(View.GONE);
		}
		else
		{
			muteAllTipLayout.setVisibility(View.GONE);
			chatInputRow.setVisibility(View.VISIBLE);
		}
	}

	/** 判断我当前是否可以在本群发言（群主在全员禁言时仍可发，禁言列表中的成员始终不可发） */
	private boolean canSpeak()
	{
		// BBS mode is never muted. Checks then run in order: mute list, unknown group (allowed),
		// mute-all off (allowed), unknown local user (blocked), then owner only.
		if (isBbsMode())
			return true;
		if (Boolean.TRUE.equals(amIInGroupMuteList))
			return false;
		GroupEntity group = getNetworkManager().getGroupsProvider().getGroupInfoByGid(toId);
		if (group == null)
			return true;
		if (!group.isMuteAllOnlyAdminCanSpeak())
			return true;
		UserEntity localUser = getNetworkManager().getLocalUserInfo();
		if (localUser == null)
			return false;
		String ownerUid = group.getG_owner_user_uid();
		// A null owner uid never matches, so speaking is blocked while mute-all is on.
		return ownerUid != null && ownerUid.equals(localUser.getUser_uid());
	}

	private void refreshMuteState()
	{
		if(isBbsMode())
			return;
		if(muteAllTipLayout == null || chatInputRow == null)
			return;
		GroupEntity group = getNetworkManager().getGroupsProvider().getGroupInfoByGid(toId);
		UserEntity localUser = getNetworkManager().getLocalUserInfo();
		// These values are read on the UI thread before the worker starts. The worker only runs
		// the network query, and amIInGroupMuteList and the views are touched only inside
		// runOnUiThread.
		final String myUid = localUser != null ? localUser.getUser_uid() : null;
		final boolean isMuteAllNow = group != null && group.isMuteAllOnlyAdminCanSpeak();
		final boolean amIOwner = group != null && localUser != null && group.getG_owner_user_uid() != null && group.getG_owner_user_uid().equals(localUser.getUser_uid());
		// 在子线程中查询自己是否在禁言列表中，结果回到主线程更新界面
		new Thread(() -> {
			boolean inList = false;
			try
			{
				// An OK result from the group-user query counts as being in the mute list; any
				// exception leaves inList false, which keeps the input enabled.
				inList = HttpRestHelper.isResultOk(HttpRestHelper.queryGroupUser(toId, myUid));
			}
			catch(Exception e)
			{
				Log.w(LOG_TAG, "refreshMuteState amIInGroupMuteList: " + e.getMessage());
			}
			final boolean result = inList;
			runOnUiThread(() -> {
				amIInGroupMuteList = result;
				showMuteTip(isMuteAllNow, amIOwner, result);
			});
		}).start();
	}

	/**
	 * 监听禁言状态的变化。
	 */
	private void setupProhibitObserver()
	{
		ProhibitManager.getInstance().getEntry(toId).setObserver((observable, data) -> {
			// Data must be an int array of length 2, holding a code and a value; anything else is
			// ignored.
			int[] result = (int[])data;
			if(result == null || result.length != 2)
				return;
			int applyCode = result[0];
			// 开始禁言
			if(applyCode == 0)
			{
				prohibitText.setVisibility(View.VISIBLE);
				// Starting shows a fixed 30; later code-2 updates replace it with result[1].
				prohibitText.setText(String.valueOf(30));
			}
			// 解除禁言
			else if(applyCode == 1)
			{
				prohibitText.setVisibility(View.GONE);
				WidgetUtils.showToast(this
						, getStringRes(R.string.bbs_send_message_prohibit_cancel)
						, WidgetUtils.ToastType.OK);
			}
			// 更新剩余时间
			else if(applyCode == 2)
			{
				// The visibility is set again for code 2 so a countdown shows even if the start
				// event was missed.
				if(prohibitText.getVisibility() != View.VISIBLE)
					prohibitText.setVisibility(View.VISIBLE);
				prohibitText.setText(String.valueOf(result[1]));
			}
		});
	}

	/**
	 * 当前用户被禁言时，尝试发送给予提示。
	 */
	private void showSendProhibited()
	{
		WidgetUtils.showToast(getThisActivity()
				, getStringRes(R.string.bbs_send_message_prohibit_hint)
				, WidgetUtils.ToastType.INFO);
	}

	/**
	 * 初始化 AT 提及辅助类，绑定到输入框。
	 */
	private void setupAtMention()
	{
		// Uses its own text watcher, separate from the send-button watcher added in
		// setupInputListeners; both receive every edit.
		atMentionHelper = new AtMentionHelper(this, toId);

		msgEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if(atMentionHelper != null)
					atMentionHelper.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(atMentionHelper != null)
					atMentionHelper.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if(atMentionHelper != null)
					atMentionHelper.afterTextChanged(s);
			}
		});

		atMentionHelper.setEditListener(new AtMentionHelper.EditListener()
		{
			@Override
			public void onDelete(int start, int length)
			{
				// Deletions and insertions asked for by the helper are applied to the editable
				// text, which fires the text watchers again.
				msgEdit.getEditableText().replace(start, (length + start) - 1, "");
			}

			@Override
			public void onInsert(String string, int start, int length)
			{
				msgEdit.getEditableText().insert(start, string);
			}
		});
	}

	/**
	 * 初始化“加号”按钮、输入框和消息列表的交互。
	 */
	private void setupInputListeners()
	{
		plusBtn.setOnClickListener(new View.OnClickListener()
		{
			private void togglePanel()
			{
				inputPanel.toggle();
				adapter.scrollToBottom();
			}

			@Override
			public void onClick(View v)
			{
				// The keyboard and the face board are closed before the plus panel changes.
				KeyboardUtils.hideSoftInput(getThisActivity(), msgEdit);
				faceBoard.hide();
				if(!inputPanel.isPanelShown())
				{
					// 稍等软键盘收起后再切换面板
					bottomContent.postDelayed(() -> togglePanel(), 50L);
					return;
				}
				togglePanel();
			}
		});
		msgEdit.setOnClickListener(v -> {
			adapter.scrollToBottom();
			faceBoard.hide();
			inputPanel.hide();
		});
		msgEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if(hasFocus)
			{
				faceBoard.hide();
				inputPanel.hide();
			}
		});
		msgEdit.addTextChangedListener(new TextWatcher()
		{
			// 有输入内容时显示“发送”按钮，否则显示“加号”按钮
			private void switchSendButton()
			{
				String text = msgEdit.getText().toString();
				if(text != null && text.length() > 0)
				{
					sendBtn.setVisibility(View.VISIBLE);
					plusBtn.setVisibility(View.GONE);
					return;
				}
				sendBtn.setVisibility(View.GONE);
				plusBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				switchSendButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				switchSendButton();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				switchSendButton();
			}
		});
		listView.setOnTouchListener((v, event) -> {
			int action = event.getAction();
			// Down, up and move events close the keyboard and both panels.
			if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)
			{
				KeyboardUtils.hideSoftInput(this, msgEdit);
				inputPanel.hide();
				faceBoard.hide();
			}
			// Returning false lets the ListView still handle the touch, so scrolling and item
			// clicks keep working.
			return false;
		});
	}

	/**
	 * 初始化加号菜单
	 */
	private void setupInputPanel()
	{
		// The activity is passed twice: once typed, for the controller's field, and once as the
		// Activity the panel needs.
		inputPanel = new PlusMenuController(this, this, bottomContent);
	}

	/**
	 * 初始化表情面板.
	 */
	private void setupFaceBoard()
	{
		// 表情面板
		openFaceBtn = (Button) this.findViewById(R.id.multi_chatting_list_view_openFaceBtn);
		faceBoard = (FaceBoardView) this.findViewById(R.id.i_faceboard);
		// 为faceboard设置输入框
		faceBoard.setInputEt(msgEdit);
		// The face board is tied to msgEdit both directly and through the parent's bindFaceBoard.
		super.bindFaceBoard(this, faceBoard, msgEdit);
		
		faceBoard.setOnToolBoxListener(new FaceBoardView.OnToolBoxListener()
		{
			@Override
			public void onFaceBoardHidden()
			{
				adapter.scrollToBottom();
				// The button image shows which input the next tap switches to: faces when the
				// board is hidden, the keyboard when it is shown.
				openFaceBtn.setBackgroundResource(R.drawable.bbs_chatting_face_btn);
			}
			
			@Override
			public void onFaceBoardShown()
			{
				// Only one bottom panel is shown at a time, so showing faces hides the plus menu.
				inputPanel.hide();
				adapter.scrollToBottom();
				openFaceBtn.setBackgroundResource(R.drawable.bbs_chatting_keyboard_btn);
			}
		});
		openFaceBtn.setOnClickListener(faceBoard.createToggleListener(1));

	}
	
	private void setupListView()
	{
		// An empty placeholder keeps getMessageList non-null until initViews binds the provider's
		// list.
		if(messageList == null)
			messageList = new ArrayListObservable();
		unreadBalloon = new UnreadBalloon(this
				, R.id.multi_chatting_list_view_unreadBallonBtn)
		{
			// 点击未读气球时滚动列表到底部
			@Override
			protected void onBalloonClick()
			{
				// Unlike the message observer, this does not reset the unread count directly;
				// hiding happens in onListScrolledToBottom once the bottom is reached.
				if (adapter != null) adapter.scrollToBottom();
			}
		};
		adapter = new GroupMessageAdapter(this
				, listView
				, chatType, toId);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 发送文字消息.
	 * 
	 * @param msg
	 */
	public void sendMessage(String msg, ObserverCallback afterProcessed)
	{
		// The current @ targets are logged before sending; in BBS mode the helper is null and this
		// is skipped.
		if(atMentionHelper != null)
			Log.i(LOG_TAG, "@@ 当前被@的对象有：" + Arrays.toString(atMentionHelper.getAtTargets().toArray()));
		// 取当前引用的消息
		QuoteHelper quote = super.quoteHelper;
		// With no quote helper the message is sent without a quote.
		QuoteMeta quoteMetaFromReference = quote == null ? null : quote.getQuoteMeta(chatType, toId);
		
		MessageSender.sendText(this
				, chatType, toId
				, null
				, msg
				, quoteMetaFromReference
				, atMentionHelper != null?atMentionHelper.getAtTargets():null
				, afterProcessed);
	}
	
	/**
	 * “加号”菜单面板控制器
	 */
	class PlusMenuController extends PlusMenuPanel
	{
		/**
		 * Holds the activity so menu actions can reach its mediaHelper, atMentionHelper, chatType
		 * and toId.
		 */
		final GroupChattingActivity activity;
		
		PlusMenuController(GroupChattingActivity activity, Activity a, FrameLayout bottomContentFL)
		{
			super(a, bottomContentFL);
			this.activity = activity;
		}
		
		@Override
		protected boolean isBbsMode()
		{
			return activity.isBbsMode();
		}
		
		/**
		 * 菜单点击后的动作
		 * 
		 * @param item
		 *            菜单项编号
		 */
		@Override
		protected void onMenuItemClick(int item)
		{
			// Each handled item starts its action and then hides the panel; item numbers not
			// listed, including 5, do nothing and leave the panel open.
			switch(item)
			{
				case 1:
					
					activity.mediaHelper.chooseMedia();
					
					hide();
					
					break;
				case 2:
					
					activity.mediaHelper.captureMedia();
					
					hide();
					
					break;
				// 发文件
				case 3:
					
					FileSendHelper.chooseFile(activity);
					
					hide();
					
					break;
				case 4:
					
					// Location needs permission first; once granted, the picker starts with
					// request 1006, which onActivityResult passes to handleLocationResult.
					PermissionHelper.requestLocation(activity, (observable, data) ->
							ActivityCompat.startActivityForResult(activity.getThisActivity()
									, ActivityIntents.createGetLocationIntent(activity.getThisActivity())
									, 1006, null), null);

					hide();
					
					break;
				case 6:
					
					Intent intent = ActivityIntents.buildContactCardIntent(activity.getThisActivity());
					// Request 1015 brings the chosen card back through handleContactCardResult.
					ActivityCompat.startActivityForResult(activity.getThisActivity(), intent, 1015, null);

					hide();
					
					break;
				case 7:
					// Item 7 offers group members through a member filter, and item 8 offers
					// friends through a friend filter; both reuse request 1011.
					intent = ActivityIntents.createTargetChooseIntent(activity.getThisActivity()
							, 2
							, null
							, null
							, null
							, TargetSourceFilterFactory.createGroupMemberFilter(activity.chatType, activity.toId)
							, null
							, activity.toId);
					ActivityCompat.startActivityForResult(activity.getThisActivity(), intent, 1011, null);

					hide();
					break;
				case 8:
					intent = ActivityIntents.createTargetChooseIntent(activity.getThisActivity()
							, 4
							, null
							, TargetSourceFilterFactory.createFriendFilter(activity.chatType, activity.toId)
							, null
							, null
							, null
							, null);
					ActivityCompat.startActivityForResult(activity.getThisActivity(), intent, 1011, null);

					hide();
					break;
				case 9:

					// Opens the member chooser only for groups, since the helper is null in BBS
					// mode.
					if(activity.atMentionHelper != null)
					{
						activity.atMentionHelper.showMemberChooser(true);
					}
					
					hide();

					break;
				default:
					break;
			}
		}
	}
}
