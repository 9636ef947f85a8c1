/*
 * Renders a chat's messages into a ListView with one reused row per message, and tracks whether
 * the list sits at its end. Subclasses supply the message source, the silent-mode flag, the resend
 * actions and the reaction to reaching the bottom; the adapter only decides which resend path a
 * failed message takes. Each row shows the sender name in group chats, the text or a type label,
 * and a resend button on failed outgoing messages.
 */
package msglist;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.alert.CustomAlertDialog;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;

import session.AppSession;

/**
 * 聊天消息列表的适配器：一行一条消息（收到的群消息带发送者的名称，我发送失败的带“重发”按钮），
 * 并跟踪列表是否停在底部（贴底模式）
 */
public abstract class MessagesListAdapter extends BaseAdapter
{
	protected Context context;
	private final ListView listView;
	/** 是否为一对一的聊天（不显示发送者） */
	private final boolean oneToOne;
	/**
	 * Read directly by the adapter methods; setItems does not call notifyDataSetChanged, so the
	 * host must call it.
	 */
	private ArrayList<Message> items = new ArrayList<Message>();
	/** 列表是否停在底部 */
	private boolean bottomMode = true;

	protected MessagesListAdapter(Activity activity, ListView listView, int chatType, String toId, boolean oneToOne)
	{
		this.context = activity;
		this.listView = listView;
		this.oneToOne = oneToOne;
		// Replaces any scroll listener already set on the ListView until release clears it.
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// At the bottom when the last visible row is the last item: first 5 with 10
				// visible and 15 total gives 15 >= 15; an empty list (0+0>=0) also counts.
				boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
				// Fires only on the transition into the bottom, not on every scroll event while
				// the list stays there.
				if (atBottom && !bottomMode)
					onListScrolledToBottom();
				bottomMode = atBottom;
			}
		});
	}

	/** 消息所在的可观察列表 */
	protected abstract ArrayListObservable getMessageList();

	/** 列表滚到了底部 */
	protected abstract void onListScrolledToBottom();

	/** 整条重发一条发送失败的消息（位置、名片、转发的消息） */
	protected abstract void onResendMessage(Message message);

	/**
	 * 按内容重发一条发送失败的消息
	 *
	 * @param type 1文字、2图片语音文件
	 * @param run 用户是否确认了重发
	 */
	protected abstract void onResendContent(int type, boolean run, String msg, String msgFingerPrint);

	/** 为true时不显示发送者的名称 */
	protected abstract boolean isSilentMode();

	/**
	 * 消息发送者显示的名称：我和好友显示其备注或昵称，其他人显示其uid
	 */
	public static String getSenderName(String uid)
	{
		// Uses the application singleton, so no context is needed.
		AppSession session = MyApplication.getInstance().getNetworkManager();
		UserEntity user = DisplayNameUtils.isLocalUser(uid) ? session.getLocalUserInfo()
				: session.getFriendsListProvider().getFriendInfo(uid);
		// Non-friends and unknown uids fall back to the raw uid.
		return user == null ? uid : user.getNickNameWithRemark();
	}

	public void setItems(ArrayList items)
	{
		// Raw type: the list is used as given, without a copy, and must hold Message objects.
		this.items = items;
	}

	public boolean isBottomMode()
	{
		return bottomMode;
	}

	public void scrollToBottom()
	{
		// An empty list has nothing to select.
		if (getCount() > 0)
			listView.setSelection(getCount() - 1);
	}

	/** 界面关闭时：不再跟踪滚动 */
	public void release()
	{
		listView.setOnScrollListener(null);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they change when messages are inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused, so every view below is set on each call, including hiding the
		// name and the button.
		LinearLayout row = (LinearLayout) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.chatting_list_item, parent, false));
		Message message = items.get(position);
		// System messages are centred, mine are aligned to END, and others to START.
		row.setGravity(message.getMsgType() == Message.TYPE_SYSTEM ? Gravity.CENTER_HORIZONTAL
				: message.isOutgoing() ? Gravity.END : Gravity.START);

		TextView name = row.findViewById(R.id.chatting_list_item_name);
		// Names show only in group chats outside silent mode, for incoming messages that have a
		// sender id.
		boolean showName = !oneToOne && !isSilentMode() && !message.isOutgoing() && message.getSenderId() != null;
		name.setVisibility(showName ? View.VISIBLE : View.GONE);
		if (showName)
			name.setText(getSenderName(message.getSenderId()));

		// 文字和系统提示显示其内容，其它消息显示其类型
		String[] typeLabels = context.getResources().getStringArray(R.array.chat_message_type_labels);
		// A type uses its label only if it is above TYPE_TEXT and below the label array's length;
		// any other type shows the message text.
		int type = message.getMsgType();
		((TextView) row.findViewById(R.id.chatting_list_item_content)).setText(
				type > Message.TYPE_TEXT && type < typeLabels.length ? typeLabels[type] : message.getText());

		View resendBtn = row.findViewById(R.id.chatting_list_item_resendBtn);
		// Shown only for my messages whose status is FAILED.
		resendBtn.setVisibility(message.isOutgoing() && message.getSendStatus() == Message.SEND_STATUS_FAILED
				? View.VISIBLE : View.GONE);
		// Set on every bind so a recycled button resends the message of its current row.
		resendBtn.setOnClickListener(v -> resend(message));
		return row;
	}

	/** 文字、图片、语音、文件经确认后按内容重发，其它消息整条重发 */
	private void resend(Message message)
	{
		int type = message.getMsgType();
		// Forwarded messages and types other than text, image, voice and file go whole to
		// onResendMessage without asking.
		if (message.isForwardOutgoing() || (type != Message.TYPE_TEXT && type != Message.TYPE_IMAGE
				&& type != Message.TYPE_VOICE && type != Message.TYPE_FILE))
		{
			onResendMessage(message);
			return;
		}
		// Text maps to 1 and image, voice and file map to 2, matching onResendContent's type
		// parameter.
		int contentType = type == Message.TYPE_TEXT ? 1 : 2;
		// Both buttons report through onResendContent with run true or false, so the subclass
		// learns of a cancel too; the text and fingerprint identify the original.
		new CustomAlertDialog.AlertDialogBuilder(context)
				.setMessage(R.string.chat_resend_confirm)
				.addPositiveButton(R.string.general_ok
						, (dialog, which) -> onResendContent(contentType, true, message.getText(), message.getFingerPrint()))
				.addButton(R.string.general_cancel
						, (dialog, which) -> onResendContent(contentType, false, message.getText(), message.getFingerPrint()))
				.show();
	}
}
