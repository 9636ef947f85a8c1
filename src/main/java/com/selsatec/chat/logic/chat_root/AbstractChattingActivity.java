/*
 * Shared base for chat screens. Subclasses supply the adapter, input box and message rules, call
 * initListView and bindFaceBoard while building their views, and pass returned activity results to
 * the handle methods. Long-pressing an operable message offers quote or forward; forwarding stores
 * the message, opens the friend chooser, and sends to each chosen friend when the result returns.
 * The list position is saved on pause and restored per chat id, and a friend remark broadcast
 * triggers a full list refresh.
 */
package com.selsatec.chat.logic.chat_root;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.ChatBroadcasts;

import chatview.QuoteHelper;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.CustomAlertDialog;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.face.FaceBoardView;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.MsgBodyRoot;

import java.util.ArrayList;
import java.util.HashMap;

import msglist.MessagesListAdapter;

import permission.PermissionHelper;

import sender.MessageSender;

/**
 * 聊天界面的基类：聊天对象、消息的引用和长按菜单（引用、转发）、列表位置的保存与恢复，
 * 以及选择位置、名片、转发对象等界面返回结果的处理。
 * onCreate中（initDataFromIntent、initViews、initListeners之后）注册广播接收器。
 */
public abstract class AbstractChattingActivity extends ActivityRoot
{
	/** 离开时未停在底部的聊天的列表位置：toId -> 第一条可见消息的位置 */
	private static final HashMap<String, Integer> listPositions = new HashMap<String, Integer>();

	/** 聊天类型：0好友、1陌生人、2群 */
	protected int chatType = 0;
	/** 聊天对象：好友uid或群id */
	protected String toId = null;
	/** 界面的标题 */
	protected String chatTitle = null;
	/** 当前引用的消息（initListView之后才有） */
	protected QuoteHelper quoteHelper = null;

	private ListView listView = null;
	private FaceBoardView faceBoard = null;
	/** 正在选择转发对象的消息 */
	private Message forwardingMessage = null;
	private BroadcastReceiver friendRemarkReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The receiver is kept in friendRemarkReceiver so onDestroy can unregister the same
		// instance.
		initBroadcastReceivers();
	}

	/**
	 * 注册广播接收器：好友的备注改了时刷新列表（其中显示着发送者的名称）
	 */
	protected void initBroadcastReceivers()
	{
		ChatBroadcasts.registerFriendRemarkReceiver(this, friendRemarkReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				refreshListView();
			}
		});
	}

	@Override
	protected void onPause()
	{
		// The map is shared by all chat screens for the life of the process. Bottom mode, or a
		// screen with no list, removes the entry so the chat reopens at the bottom; e.g. leaving
		// chat "u1" at item 12 stores u1 -> 12.
		super.onPause();
		// 记下未停在底部时的列表位置，下次打开时恢复
		if (listView != null && !getListAdapter().isBottomMode())
			listPositions.put(toId, listView.getFirstVisiblePosition());
		else
			listPositions.remove(toId);
	}

	@Override
	protected void onDestroy()
	{
		ChatBroadcasts.unregisterFriendRemarkReceiver(this, friendRemarkReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// 表情盘打开时返回键先收起它
		if (faceBoard != null && faceBoard.isShown())
			faceBoard.hide();
		else
			super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}

	protected abstract MessagesListAdapter getListAdapter();

	protected abstract EditText getInputEditText();

	/** 该消息能否引用、转发等 */
	protected abstract boolean isMessageOperable(Message message);

	/** 整体刷新消息列表 */
	protected abstract void refreshListView();

	/** 是否为世界频道 */
	protected boolean isBbsMode()
	{
		return GroupEntity.isWorldChat(toId);
	}

	/**
	 * 通常的规则：系统提示不可操作，我发出的消息发送成功后才可操作
	 */
	protected static boolean canOperateMessage(Message message)
	{
		// A system notice is never operable. An incoming message is operable whatever its status.
		// An outgoing one is operable only at SEND_STATUS_SENT, not while sending or after
		// failing.
		return message.getMsgType() != Message.TYPE_SYSTEM
				&& (!message.isOutgoing() || message.getSendStatus() == Message.SEND_STATUS_SENT);
	}

	/**
	 * 引用该消息（在输入框上方显示），null时取消引用
	 */
	protected void showQuote(Message message)
	{
		// quoteHelper exists only after initListView, so this must not run earlier.
		quoteHelper.setMessage(message);
		if (message != null)
			getInputEditText().requestFocus();
	}

	/**
	 * 恢复上次离开本聊天时的列表位置
	 *
	 * @return 有可恢复的位置时为true
	 */
	protected boolean restoreListPosition(ListView listView)
	{
		Integer position = listPositions.get(toId);
		// A stored position past the end is ignored and false returned, e.g. 40 in a list that now
		// has 30 items.
		if (position == null || position >= listView.getCount())
			return false;
		listView.setSelection(position);
		return true;
	}

	/**
	 * 列表的交互：长按可操作的消息时可引用或转发它
	 */
	protected void initListView(Activity activity, ListView listView, MessagesListAdapter adapter)
	{
		this.listView = listView;
		quoteHelper = new QuoteHelper((TextView) activity.findViewById(R.id.chatting_quote_text));
		// Returning false for inoperable messages leaves the long press unconsumed. Menu item 0
		// quotes, and any other item forwards.
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			Message message = (Message) adapter.getItem(position);
			if (!isMessageOperable(message))
				return false;
			new CustomAlertDialog.AlertDialogBuilder(activity)
					.setItems(R.array.chat_message_menu, (dialog, which) -> {
						if (which == 0)
							showQuote(message);
						else
							startForward(activity, message);
					})
					.show();
			return true;
		});
	}

	/** 选择转发的对象（好友） */
	private void startForward(Activity activity, Message message)
	{
		// Kept until handleForwardResult sends it when the chooser returns.
		forwardingMessage = message;
		// The chooser is limited by a friend filter built from the current chat type and id; its
		// result returns under request code 1012.
		activity.startActivityForResult(ActivityIntents.createTargetChooseIntent(activity, 4, null
				, TargetSourceFilterFactory.createFriendFilter(chatType, toId), null, null, null, null), 1012);
	}

	/**
	 * 表情盘：打开时返回键先收起它
	 */
	protected void bindFaceBoard(Activity activity, FaceBoardView faceBoard, EditText inputEt)
	{
		// Only the board is kept, so onBackPressed can hide it.
		this.faceBoard = faceBoard;
	}

	/** 发送所选的位置（data为null表示没有选） */
	protected void handleLocationResult(Intent data)
	{
		if (data == null)
			return;
		// Only the first parsed entry is used, and a null entry sends nothing.
		LocationMeta location = (LocationMeta) ActivityIntents.parseLocationMetaArgs(data).get(0);
		if (location != null)
			MessageSender.sendContent(this, chatType, toId, Message.TYPE_LOCATION, MsgBodyRoot.GSON.toJson(location), null);
	}

	/** 把所选的各用户（群成员或好友）的名片发到本聊天 */
	protected void handleTargetChooseResult(Activity activity, MessagesListAdapter adapter, Intent data)
	{
		// Delegates to handleContactCardResult, so each chosen user becomes a contact card in this
		// chat.
		handleContactCardResult(activity, data);
	}

	/** 把转发的消息发给所选的各好友 */
	protected void handleForwardResult(Activity activity, MessagesListAdapter adapter, Intent data)
	{
		ArrayList<UserEntity> targets = data == null ? null : ActivityIntents.parseTargetChooseResult(data);
		// With no data, no targets or no stored message, nothing is sent and forwardingMessage is
		// kept.
		if (targets == null || forwardingMessage == null)
			return;
		// Each copy goes to a friend chat (type 0) with the original type and text, and is marked
		// as forwarded.
		for (UserEntity target : targets)
			MessageSender.sendContent(activity, 0, target.getUser_uid(), forwardingMessage.getMsgType()
					, forwardingMessage.getText(), null).setForwardOutgoing(true);
		// Cleared after sending, so a later result cannot resend the same message.
		forwardingMessage = null;
	}

	/** 把所选用户的名片（内容为其uid）发到本聊天 */
	protected void handleContactCardResult(Activity activity, Intent data)
	{
		ArrayList<UserEntity> targets = data == null ? null : ActivityIntents.parseTargetChooseResult(data);
		if (targets == null)
			return;
		for (UserEntity target : targets)
			MessageSender.sendContent(activity, chatType, toId, Message.TYPE_CONTACT, target.getUser_uid(), null);
	}
}
