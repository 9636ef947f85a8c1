/*
 * Shows one chat group's settings and lets the local user change them: name, nickname in the
 * group, notice, three per-group switches, a member grid, and exit, dismiss, transfer and history
 * actions. The group arrives from the intent into groupEntity, and initViews draws it through
 * showGroupInfo. The base class's query path calls queryData for the group detail and hands the
 * result to refreshToView, which replaces members and feeds GroupMemberAdapter. Each server-side
 * edit runs as a GroupActionTask whose first argument picks the action; on success
 * onPostExecuteImpl patches groupEntity and the caches, then redraws or finishes the screen.
 * Member, owner-transfer and mute screens are started from here, and the first three report back
 * through onActivityResult.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.android.widget.alert.CustomAlertDialog.AlertDialogBuilder;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.ConversationCache;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import groupcache.GroupCacheUpdater;
import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.GroupPrefs;
import sender.MessageSender;
import profile.UserProfileNavigator;
import session.AppSession;
import util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class GroupInfoActivity extends DataLoadableActivity {
	private static String TAG = "GroupInfoActivity";

	private Button groupNameButton;
	private TextView groupNameText;
	private Button qrCodeButton;
	private Button ownerButton;
	private Button nickNameButton;
	private TextView ownerNameText;
	private TextView nickNameText;
	private Button msgNoPromptButton;
	private CheckBox msgNoPromptSwitch;
	private Button topButton;
	private CheckBox topSwitch;
	private Button showNickButton;
	private CheckBox showNickSwitch;

	private ViewGroup noticeLayout;
	private TextView noticeText;

	private ViewGroup muteAllLayout;
	private Button muteAllButton;

	private ViewGroup ownerButtonsLayout;
	private ViewGroup memberButtonsLayout;
	private Button transferButton;
	private Button dismissButton;
	private Button exitGroupButton;

	private Button searchHistoryButton;

	private Button clearHistoryButton;

	/**
	 * Backs the member grid and reads the activity's members list directly, so it must be created
	 * after members is non-null.
	 */
	private GroupMemberAdapter memberAdapter;

	private GridView memberGrid;

	private TextView moreMembersText;

	/**
	 * The group shown on this screen; every handler and the task read it, and it is replaced only
	 * by the transfer result or patched by a successful GroupActionTask.
	 */
	private GroupEntity groupEntity = null;

	/**
	 * Full member list from the last successful load; the adapter shows either all of it or a
	 * leading slice of it.
	 */
	private ArrayList members = null;

	/**
	 * Takes only the first element of the parsed intent arguments and casts it to GroupEntity; the
	 * rest of the screen reads groupEntity, so it has to be set here first.
	 */
	@Override
	protected void initDataFromIntent(){
		groupEntity = (GroupEntity)
				ActivityIntents.parseGroupInfoArgs(this.getIntent()).get(0);
	}

	/**
	 * Handles the three screens started for a result from this activity; 1010 is the
	 * owner-transfer screen started by transferButton, and any other code is only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1008 is the remove-member screen and 1009 the add-member screen, both launched from the
		// grid's extra cells. Only the member count comes back, so the members list is loaded
		// again for the grid.
		if (requestCode == 1008 || requestCode == 1009)  // [群成员 添加 or 删除] 页面
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String _currentGroupMemberCount = data.getStringExtra("__currentGroupMemberCount__");
				groupEntity.setG_member_count(_currentGroupMemberCount);
				// The button layout and group fields are redrawn at once, and the grid catches up
				// when the reload finishes.
				refreshViews();
				loadData(false);
			}
		}
		else if (requestCode == 1010)  // [转让群主] 页面
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The transfer screen returns the whole updated group; a null extra leaves the
				// current entity and views untouched.
				GroupEntity g = (GroupEntity) data.getSerializableExtra("__updatedGroupInfo__");
				if(g != null)
				{
					this.groupEntity = g;
					refreshViews();
				}
			}
		}
		else
		{
			Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
		}
	}

	/**
	 * Wires every control; each handler reads groupEntity at click time, so a group replaced later
	 * is picked up without rewiring.
	 */
	@Override
	protected void initListeners(){
		ownerButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
				UserProfileNavigator.openUserProfile(getThisActivity(), groupEntity.getG_owner_user_uid(), null);
		}});
		qrCodeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				GroupInfoActivity.this.startActivity(ActivityIntents.createJoinGroupQrIntent(getThisActivity(), groupEntity.getG_id()));
		}});

		// Tapping the row only flips the checkbox, and the checkbox listener does the saving, so a
		// row tap and a direct tap on the box go through the same path.
		msgNoPromptButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			msgNoPromptSwitch.setChecked(!msgNoPromptSwitch.isChecked());
		}});
		// The switch means "no prompt", so the stored tone flag is its inverse: checked saves tone
		// open as false, and showGroupInfo inverts it back when reading.
		msgNoPromptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			GroupPrefs.setMsgToneOpen(GroupInfoActivity.this, !isChecked, groupEntity.getG_id());
		}});

		topButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			topSwitch.setChecked(!topSwitch.isChecked());
		}});
		topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The same 9 is passed to isTop in showGroupInfo when the switch state is restored.
			ConversationCache.setTop(getThisActivity(), isChecked, 9, groupEntity.getG_id(), groupEntity.getG_name());
		}});

		showNickButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			showNickSwitch.setChecked(!showNickSwitch.isChecked());
		}});
		showNickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			GroupPrefs.setShowNickname(GroupInfoActivity.this, isChecked, groupEntity.getG_id());
		}});

		// The mute row may be absent from the layout, in which case findViewById gave null and no
		// listener is set.
		if (muteAllButton != null)
		{
			muteAllButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GroupInfoActivity.this.startActivity(ActivityIntents.createGroupMuteIntent(getThisActivity(), groupEntity));
				}
			});
		}

		groupNameButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				editGroupName();
			}
		});


		nickNameButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				editNickNameInGroup();
			}
		});

		noticeLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				editNotice();
			}
		});

		exitGroupButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			exitGroup();
		}});

		dismissButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			dismissGroup();
		}});

		transferButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Started for a result with request code 1010, so the updated group comes back through
			// onActivityResult.
			ActivityCompat.startActivityForResult(getThisActivity(), ActivityIntents.createGroupMemberIntent(getThisActivity(), 3, groupEntity.getG_id(), DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid()), null), 1010, null);
		}});

		clearHistoryButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			clearChatHistory();
	    }});

        searchHistoryButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            ChatInfoActivity.searchHistory(getThisActivity(), 1, groupEntity.getG_id());
		}});


		// Toggles between the collapsed slice and the full list; the adapter's
		// notifyDataSetChanged rebuilds the data and resizes the grid, and the label and arrow are
		// switched to match the new state.
		moreMembersText.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			boolean isExpanded = memberAdapter.isExpanded();
			memberAdapter.setExpanded(!isExpanded);
			memberAdapter.notifyDataSetChanged();
			if (!isExpanded)
			{
				moreMembersText.setText("收起");
				moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.groupchat_groupinfo_member_arrow_up, 0);
			}
			else
			{
				moreMembersText.setText("更多群成员");
				moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.groupchat_groupinfo_member_arrow_down, 0);
			}
		}});
	}
	
	/**
	 * Binds the views, sets up the adapter over a possibly empty list, and draws the group once
	 * before any member data has arrived.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customTitleBarResId = R.id.groupchat_groupinfo_title_bar;
		this.setContentView(R.layout.groupchat_groupinfo);
		
		groupNameButton = (Button) this.findViewById(R.id.groupchat_groupinfo_groupNameBtn);
		groupNameText = (TextView) this.findViewById(R.id.groupchat_groupinfo_groupName_text);
		qrCodeButton = (Button) this.findViewById(R.id.groupchat_groupinfo_qrcodeBtn);

		
		ownerButton = (Button) this.findViewById(R.id.groupchat_groupinfo_ownerBtn);
		ownerNameText = (TextView) this.findViewById(R.id.groupchat_groupinfo_ownerName_text);
		nickNameButton = (Button) this.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
		nickNameText = (TextView) this.findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);
		msgNoPromptButton = (Button) this.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
		msgNoPromptSwitch = (CheckBox) this.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
		topButton = (Button) this.findViewById(R.id.groupchat_groupinfo_topBtn);
		topSwitch = (CheckBox) this.findViewById(R.id.groupchat_groupinfo_top_switch);
		showNickButton = (Button) this.findViewById(R.id.groupchat_groupinfo_showNickBtn);
		showNickSwitch = (CheckBox) this.findViewById(R.id.groupchat_groupinfo_showNick_switch);

		noticeLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_notice_LL);
		noticeText = (TextView) this.findViewById(R.id.groupchat_groupinfo_noticeView);


		muteAllLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_muteAll_LL);
		muteAllButton = (Button) this.findViewById(R.id.groupchat_groupinfo_muteAllBtn);

		ownerButtonsLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);
		memberButtonsLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_memberBtns_ll);
		transferButton = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
		dismissButton = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
		exitGroupButton = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);
		
		searchHistoryButton = (Button) this.findViewById(R.id.groupchat_groupinfo_searhHistoryBtn);
		clearHistoryButton = (Button) this.findViewById(R.id.groupchat_groupinfo_clearhHistoryBtn);
			
		memberGrid = (GridView) this.findViewById(R.id.groupchat_groupinfo_member_grid_list);
		// The adapter reads members in createListData, so an empty list avoids a null list before
		// the first load.
		if (members == null)
		{
			members = new ArrayList();
		}

		memberAdapter = new GroupMemberAdapter(this);
		memberGrid.setAdapter(memberAdapter);
		
		moreMembersText = (TextView) this.findViewById(R.id.groupchat_groupinfo_member_grid_more);
		// 群主的成员格子里多一个"删除"按钮，所以少显示一个成员
		int moreThreshold = isOwner() ? 18 : 19;
		// On first display members is empty, so the "more" label starts hidden until refreshToView
		// decides again.
		moreMembersText.setVisibility((members != null && members.size() > moreThreshold) ? View.VISIBLE : View.GONE);

		updateOwnerButtons();
		setTitle("群聊信息");
		
		showGroupInfo(groupEntity);
	}

	/**
	 * Runs in the base class's load path; refreshToView treats the value it receives as a string
	 * of member data.
	 */
	@Override
	protected DataFromServer queryData(String... args)
	{
		return HttpRestHelper.getGroupDetail(groupEntity.getG_id());
	}
	
	/**
	 * Replaces members with the parsed server data, then redraws the grid and the "more" label.
	 */
	@Override
	protected void refreshToView(Object returnValue)
	{
		// A null result keeps the previous members, so a failed reload still redraws from the last
		// known list.
		if (returnValue != null)
		{
			members = HttpRestHelper.parseGroupMembers((String) returnValue);
		}

		memberAdapter.setListData(members);
		memberAdapter.notifyDataSetChanged();
		// Same thresholds as the adapter's memberLimit: for example, 19 members hide the label for
		// a normal member, but 19 members show it for the owner, whose limit is 18 because of the
		// extra remove cell.
		int moreThreshold = isOwner() ? 18 : 19;
		if (members != null && members.size() > moreThreshold)
		{
			moreMembersText.setVisibility(View.VISIBLE);
			if (memberAdapter.isExpanded())
			{
				moreMembersText.setText("收起");
				moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.groupchat_groupinfo_member_arrow_up, 0);
			}
			else
			{
				moreMembersText.setText("更多群成员");
				moreMembersText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.groupchat_groupinfo_member_arrow_down, 0);
			}
		}
		else
		{
			moreMembersText.setVisibility(View.GONE);
		}
	}

	/**
	 * Owner only; opens a dialog prefilled with the current name and submits action 0 only for a
	 * non-empty, changed value.
	 */
	private void editGroupName()
	{
		if(!DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid())){
			WidgetUtils.showToast(this, "只有群主可以修改群名称!", ToastType.WARN);
			return;
		}

	    LayoutInflater inflater = getLayoutInflater();
	    View dv = inflater.inflate(R.layout.groupchat_groupinfo_edit_gname, (ViewGroup)GroupInfoActivity.this.findViewById(R.id.groupchat_groupinfo_edit_gname_LL));
		final EditText inputView = (EditText) dv.findViewById(R.id.groupchat_groupinfo_edit_gnameView);
		inputView.setText(groupEntity.getG_name());
		new AlertDialogBuilder(this)
				.setTitle("群聊名称")
				.setView(dv)
				.setPositiveButton(getStringRes(R.string.general_save), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(!StringUtil.isEmpty(inputView.getText().toString())){
							// The unchanged check trims the input, but the untrimmed text is what
							// is sent and later stored by onPostExecuteImpl.
							if(!groupEntity.getG_name().equals(inputView.getText().toString().trim())){
								new GroupActionTask().execute(0
										, inputView.getText().toString()
										, groupEntity.getG_id()
										, getNetworkManager().getLocalUserInfo().getUser_uid()
										, DisplayNameUtils.getLocalUserNicknameInGroup(GroupInfoActivity.this, groupEntity.getG_id()));
							}
						}else{
							Toast.makeText(GroupInfoActivity.this, "群名称不能为空!", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton(getStringRes(R.string.general_cancel), null)
				.show();
	}
	
	/**
	 * Any member may set their own nickname here; the new value is submitted as action 1 with the
	 * group id and the local uid.
	 */
	private void editNickNameInGroup()
	{
	    LayoutInflater inflater = getLayoutInflater();
	    View dv = inflater.inflate(R.layout.groupchat_groupinfo_edit_nickname_in_group, (ViewGroup)GroupInfoActivity.this.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_group_LL));
		final EditText inputView = (EditText) dv.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView);
		inputView.setText(groupEntity.getNickname_ingroup());
		new AlertDialogBuilder(this)
				.setTitle("\"我\"的群昵称")
				.setView(dv)
				.setPositiveButton(getStringRes(R.string.general_save), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// With no local user the dialog simply closes and nothing is sent.
						UserEntity user = getNetworkManager().getLocalUserInfo();
						if (user != null)
						{
							// A null current nickname counts as empty, so a first nickname is sent
							// and an empty one is not.
							if (!inputView.getText().toString().trim().equals(
									groupEntity.getNickname_ingroup() == null ? "" : groupEntity.getNickname_ingroup()))
							{
								new GroupActionTask().execute(1
										, inputView.getText().toString()
										, groupEntity.getG_id()
										, user.getUser_uid());
							}
						}
					}
				})
				.setNegativeButton(getStringRes(R.string.general_cancel), null)
				.show();
	}
	
	/**
	 * Three outcomes: the owner gets an editable dialog; a non-owner sees a read-only dialog when
	 * a notice exists; a non-owner with no notice only gets a warning toast.
	 */
	private void editNotice()
	{
		if(!DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid()) && StringUtil.isEmpty(groupEntity.getG_notice())){
			WidgetUtils.showToast(this, "只有群主可以编辑群公告!", ToastType.WARN);
			return;
		}

	    LayoutInflater inflater = getLayoutInflater();
	    View dv = inflater.inflate(R.layout.groupchat_groupinfo_edit_notice, (ViewGroup)GroupInfoActivity.this.findViewById(R.id.groupchat_groupinfo_edit_notice_LL));

		ViewGroup hasSetViewContainer = (ViewGroup) dv.findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
	    ImageView lastEditAvatarView = (ImageView) dv.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
	    TextView  lastEditNameview = (TextView) dv.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
	    TextView lastEditTimeView = (TextView) dv.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);

	    final EditText inputView = (EditText) dv.findViewById(R.id.groupchat_groupinfo_edit_noticeView);
	    // Decides both whether the text field is enabled and which dialog buttons are shown below.
	    boolean canEdit = DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid());

	    // The last-editor row is shown only when an editor uid is recorded; the avatar file name
	    // comes from the friends list and is null if the editor is not a friend.
	    if(StringUtil.isEmpty(groupEntity.getG_notice_updateuid())){
			hasSetViewContainer.setVisibility(View.GONE);
		}else{
			UserEntity user = getNetworkManager().getFriendsListProvider().getFriendInfo(groupEntity.getG_notice_updateuid());
			AvatarLoader.loadUserAvatar(getThisActivity(), groupEntity.getG_notice_updateuid(), (user==null)?null:user.getUserAvatarFileName()
					, lastEditAvatarView, 25
					, R.drawable.default_avatar_yuan_50_3x, false, false);

			lastEditNameview.setText(groupEntity.getG_notice_updatenick());
			lastEditTimeView.setText(groupEntity.getG_notice_updatetime());
		}

		inputView.setEnabled(canEdit);
		inputView.setText(groupEntity.getG_notice());

		// Only the owner's dialog has a save button; it submits action 2, whose success can go on
		// to offer a broadcast to all members.
		if(canEdit){
			new AlertDialogBuilder(getThisActivity())
					.setTitle("群公告")
					.setView(dv)
					.setPositiveButton(getStringRes(R.string.general_save), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (getNetworkManager().getLocalUserInfo() != null)
							{
								// A null current notice counts as empty, so a first notice is sent.
								// Note that action 2 passes the uid before the gid, unlike actions
								// 0 and 1.
								if (!inputView.getText().toString().trim().equals(
										groupEntity.getG_notice() == null ? "" : groupEntity.getG_notice()))
								{
									new GroupActionTask().execute(2
											, inputView.getText().toString()
											, getNetworkManager().getLocalUserInfo().getUser_uid()
											, groupEntity.getG_id());
								}
							}

						}
					})
					.setNegativeButton(getStringRes(R.string.general_cancel), null)
					.show();
		}else{
			// Read-only view for non-owners: the disabled field shows the notice and only the
			// cancel button is offered.
			new AlertDialogBuilder(getThisActivity())
					.setTitle("群公告")
					.setView(dv)
					.setPositiveButton(null, null)
					.setNegativeButton(getStringRes(R.string.general_cancel), null)
					.show();
		}

	}

	/**
	 * Asks for confirmation before leaving; the owner is turned away with a toast and never
	 * reaches the server.
	 */
	private void exitGroup()
	{
		new AlertDialogBuilder(getThisActivity())
				.setTitle(getStringRes(R.string.general_prompt))
				.setMessage("一旦退群，与此群有关的聊天记录都会被删除，确认退群吗？")
				.setPositiveButton(getStringRes(R.string.general_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Ownership is checked again when the button is tapped, and once more in
						// doInBackgroundImpl, so an owner cannot start action 3.
						if (!isOwner())
						{
							new GroupActionTask().execute(3);
						}
						else
						{
				    		WidgetUtils.showToast(getThisActivity(), "您是本群群主，请使用\"解散本群\"!", ToastType.WARN);
						}
					}
				})
				.setNegativeButton(getStringRes(R.string.general_cancel), null)
				.show();
	}

	/**
	 * Owner only; after confirmation it submits action 4 with the uid, the nickname shown in the
	 * group and the group id in that order.
	 */
	private void dismissGroup()
	{
		if (!isOwner())
		{
			WidgetUtils.showToast(getThisActivity(), "只有群主才能解散群!", ToastType.WARN);
			return;
		}

	    // Without a local user no dialog is shown and the click does nothing.
	    if (getNetworkManager().getLocalUserInfo() != null)
	    {
	    	new AlertDialogBuilder(getThisActivity())
					.setTitle(getStringRes(R.string.general_prompt))
					.setMessage("一旦解散群，所有与此群有关的记录都会被删除，确认解散吗？")
					.setPositiveButton(getStringRes(R.string.general_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							new GroupActionTask().execute(4
									, getNetworkManager().getLocalUserInfo().getUser_uid()
									, DisplayNameUtils.getNicknameInGroupOrDefault(getThisActivity(), groupEntity.getNickname_ingroup())
									, groupEntity.getG_id());
						}
					})
					.setNegativeButton(getStringRes(R.string.general_cancel), null)
					.show();
	    }
	}

	/**
	 * Clears local history for this group after confirmation; no server task is started here.
	 */
	private void clearChatHistory()
	{
		new AlertDialogBuilder(getThisActivity())
				.setTitle(getStringRes(R.string.general_are_u_sure))
				.setMessage("确定清空本群的聊天记录吗？")
				.setPositiveButton(getStringRes(R.string.general_clear), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The same 9 is passed to setTop and isTop for this group.
						ChatInfoActivity.clearHistory(getThisActivity(), 9, groupEntity.getG_id());
					}
				})
				.setNegativeButton(getStringRes(R.string.general_cancel), null)
				.show();
	}

	/**
	 * Ownership is computed fresh each time from groupEntity, so after a transfer result replaces
	 * the entity, every caller sees the new owner.
	 */
	private boolean isOwner()
	{
		return DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid());
	}
	
	/**
	 * Switches between the owner's action buttons and the member's exit button, and shows the mute
	 * row only to the owner.
	 */
	private void updateOwnerButtons()
	{
		if(isOwner()){
			ownerButtonsLayout.setVisibility(View.VISIBLE);
			memberButtonsLayout.setVisibility(View.GONE);
			if(muteAllLayout != null) muteAllLayout.setVisibility(View.VISIBLE);
		} else {
			ownerButtonsLayout.setVisibility(View.GONE);
			memberButtonsLayout.setVisibility(View.VISIBLE);
			if(muteAllLayout != null) muteAllLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the ownership-dependent buttons and the group fields from groupEntity; it does not
	 * reload members.
	 */
	private void refreshViews()
	{
		updateOwnerButtons();
		showGroupInfo(groupEntity);
	}
	
	/**
	 * Fills the text fields and restores the three switches from stored preferences for this group
	 * id.
	 */
	protected void showGroupInfo(Object groupData)
	{
		// A missing or wrong-typed group shows an error dialog and closes the screen, so nothing
		// below runs with bad data.
		if (groupData == null || !(groupData instanceof GroupEntity))
			{
			new AlertDialogBuilder(this).setTitle(this.getStringRes(R.string.general_error)).setMessage(this.getStringRes(R.string.general_invalid_data)).setPositiveButton(this.getStringRes(R.string.general_ok), null).show();
			this.finish();
			}
		else
			{
			GroupEntity gd = (GroupEntity)groupData;
			
			this.groupNameText.setText(gd.getG_name());

			this.ownerNameText.setText(gd.getG_owner_name());
			this.nickNameText.setText(DisplayNameUtils.getNicknameInGroupOrDefault(this, gd.getNickname_ingroup()));

			// Inverted because the switch means "no prompt" while the stored value means "tone
			// open".
			msgNoPromptSwitch.setChecked(!GroupPrefs.isMsgToneOpen(this, gd.getG_id()));
			topSwitch.setChecked(getNetworkManager().getChatDataProvider().isTop(9, gd.getG_id()));
			showNickSwitch.setChecked(GroupPrefs.isShowNickname(this, gd.getG_id()));

			noticeText.setText(StringUtil.isEmpty(gd.getG_notice()
					, true)?"还没有设置公告，群主可点击进行设置！":gd.getG_notice());
		}
	}

	/**
	 * Lays out members first, then an add cell, then a remove cell for the owner only, and sizes
	 * the grid to fit its rows.
	 */
	private class GroupMemberAdapter
		extends ArrayListAdapter
		{
		/**
		 * Members shown while collapsed; getVisibleMemberCount lowers it to 18 for the owner, and
		 * createListData slices with the same value.
		 */
		private int memberLimit = 19;
		/**
		 * Shared with the activity's "more" label; toggled through setExpanded and read back by
		 * the click handler and refreshToView.
		 */
		private boolean expanded = false;

		public GroupMemberAdapter(Activity _activity)
		{
			super(_activity, R.layout.groupchat_groupinfo_member_item);
		}
		
		private int dpToPx(int dp)
		{
			return (int) (dp*GroupInfoActivity.this.getResources().getDisplayMetrics().density);
		}

		/**
		 * Counts the member cells only, which is also the position of the add cell in getView.
		 */
		private int getVisibleMemberCount()
		{
			if (expanded)
			{
				// Expanded shows every loaded member; the bound only caps the count.
				return Math.min(listData.size(), 999999);
			}
			else
			{
                // The owner loses one member slot to the remove cell, so 18 members plus add and
                // remove fill the same cells as 19 plus add.
                if (GroupInfoActivity.this.isOwner()) {
                    memberLimit =18;
                }
				return Math.min(listData.size(), memberLimit);
			}
		}

		/**
		 * Expanded uses the full list; collapsed copies only the first memberLimit entries, for
		 * example 30 members give a 19-item copy for a non-owner.
		 */
		@Override
		protected ArrayList createListData()
		{
			if (expanded)
			{
				return GroupInfoActivity.this.members;
			}
			else
			{
				// The slice is copied into a new list, so the adapter's data is not tied to
				// members.
				if (memberLimit > 0 && GroupInfoActivity.this.members.size() > memberLimit)
				{
					return new ArrayList(GroupInfoActivity.this.members.subList(0, memberLimit));
				}
				else
				{
					return GroupInfoActivity.this.members;
				}
			}
		}

		/**
		 * Worked example: an owner with 10 members gets 10 + 2 = 12 cells, and a non-owner with 25
		 * members while collapsed gets 19 + 1 = 20.
		 */
		public int getCount()
		{
			// 成员之后是"添加"格子，群主还多一个"删除"格子
			return getVisibleMemberCount() + (GroupInfoActivity.this.isOwner()?2:1);
		}

		/**
		 * Binds one cell, either a member or one of the trailing action cells, reusing convertView
		 * when the grid passes one in.
		 */
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View result = convertView;
			boolean convertViewIsNull = (convertView == null);
			int visibleCount = getVisibleMemberCount();
			// Example: an owner with 10 members has members at positions 0 to 9, the add cell at
			// 10 and the remove cell at 11.
			boolean isAddCell = (pos == visibleCount);
			boolean isRemoveCell = GroupInfoActivity.this.isOwner() && (pos == visibleCount + 1);

			if(convertViewIsNull){
				result = layoutInflater.inflate(itemResId, parent, false);
			}
			
			ViewGroup contentLayout = (ViewGroup) result.findViewById(R.id.groupchat_groupinfo_item_contentLL);
			TextView nameText = (TextView) result.findViewById(R.id.groupchat_groupinfo_item_nameView);
			ImageView avatarView = (ImageView) result.findViewById(R.id.groupchat_groupinfo_item_imageView);

			avatarView.setBackgroundResource(android.R.color.transparent);
			if (isAddCell || isRemoveCell)
				{
				avatarView.setBackgroundResource(R.drawable.groupchat_groupinfo_member_cell_dashed_selector);
				avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				avatarView.setImageResource(isAddCell?R.drawable.groupchat_groupinfo_member_icon_add:R.drawable.groupchat_groupinfo_member_icon_remove);
				nameText.setVisibility(View.GONE);
				// Clearing the tag makes sure that if this recycled view is later bound as a
				// member, a new MemberClickListener replaces the action click handler.
				contentLayout.setTag(null);

				contentLayout.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					if (isAddCell)
					{
						ActivityCompat.startActivityForResult(GroupInfoActivity.this, ActivityIntents.createGroupMemberIntent(GroupInfoActivity.this, 2, groupEntity.getG_id(), DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid()), null), 1009, null);
					}
					else
					{
						ActivityCompat.startActivityForResult(GroupInfoActivity.this, ActivityIntents.createGroupMemberIntent(GroupInfoActivity.this, 1, groupEntity.getG_id(), DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid()), null), 1008, null);
					}
				}});
				}
			else
				{
				// Positions below the visible count always fall inside listData, because the
				// collapsed list holds at least that many entries.
				GroupMemberEntity data = (GroupMemberEntity) listData.get(pos);
				contentLayout.setBackgroundResource(R.drawable.common_list_view_single_selector_2019);
				nameText.setVisibility(View.VISIBLE);

				// A listener is attached once per view and kept in the tag, then only its entity
				// is swapped on each bind.
				if (convertViewIsNull || contentLayout.getTag() == null)
				{
					MemberClickListener memberClickListener = new MemberClickListener();
					contentLayout.setOnClickListener(memberClickListener);
					contentLayout.setTag(memberClickListener);
				}
				
				avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				final int defaultAvatarRes = R.drawable.default_avatar_yuan_50_3x;
				avatarView.setImageResource(defaultAvatarRes);

				String memberAvatarFileName = data.getUserAvatarFileName();
				if(!StringUtil.isEmpty(memberAvatarFileName, true)){
					AvatarLoader.loadUserAvatar(context, data.getUser_uid(), memberAvatarFileName, avatarView, 2
							, defaultAvatarRes, false, false);
				}

				// The name comes from both the account nickname and the in-group nickname.
				nameText.setText(DisplayNameUtils.getMemberDisplayName(data.getNickname(), data.getNickname_ingroup()));
				((MemberClickListener)contentLayout.getTag()).setEntity(data);
				}
            return result;
			}

		/**
		 * Returns null for the add and remove positions, which lie past listData.
		 */
		@Override
		public GroupMemberEntity getItem(int pos)
		{
			if (pos >= 0 && pos < listData.size())
			{
				return (GroupMemberEntity) listData.get(pos);
			}
			else
			{
				return null;
			}
		}

		public boolean isExpanded()
		{
			return expanded;
		}

		public void setExpanded(boolean _expanded)
		{
			this.expanded = _expanded;
		}

		/**
		 * After the usual refresh, resizes the grid so every row is visible without scrolling
		 * inside it.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			int size = getCount();
			if(size > 0){
				ViewGroup.LayoutParams gvLayout = GroupInfoActivity.this.memberGrid.getLayoutParams();
				// Five cells per row: for example, 20 cells give 4 rows, and 27 cells give 6.
				int _rows = (int)Math.ceil(size / 5.0);
				// Collapsed, the grid never grows beyond 4 rows; expanded, it takes as many rows
				// as needed.
				if (!expanded && _rows > 4)
				{
					_rows = 4;  // 最多4行
				}
		        // Each row is 84 dp, converted with the screen density, so 4 rows are 336 dp.
		        gvLayout.height = _rows*dpToPx(84);
		        GroupInfoActivity.this.memberGrid.setLayoutParams(gvLayout);
			}
		}

		/**
		 * One per member cell; the entity is replaced on each bind, so a tap opens the member
		 * currently shown in that cell.
		 */
		private class MemberClickListener implements View.OnClickListener
		{
			private GroupMemberEntity entity = null;

			public MemberClickListener(){}

			/**
			 * Set by getView every time a member is bound to the cell.
			 */
			public void setEntity(GroupMemberEntity entity)
			{
				this.entity = entity;
			}

			@Override
			public void onClick(View v)
			{
				if ((entity != null) && entity.getUser_uid() != null)
				{
					UserProfileNavigator.openUserProfile(GroupInfoActivity.this.getThisActivity(), entity.getUser_uid(), null);
				}
			}
		}
	}
				
	/**
	 * Runs one group action in the background with a progress indicator; params[0] picks the
	 * action (0 name, 1 nickname, 2 notice, 3 exit, 4 dismiss) and the rest are that action's
	 * arguments.
	 */
	protected class GroupActionTask extends ProgressAsyncTask
		{
		private int action = 0;
		private Object[] requestArgs = null;
		private UserEntity currentUser = null;  // 请求发起者（即当前登陆用户）

		public GroupActionTask()
		{
			super(GroupInfoActivity.this, GroupInfoActivity.this.getStringRes(R.string.general_submitting));
			// Taken once, when the task is created, and used later for the action 3 request and to
			// record who edited the notice.
			this.currentUser = GroupInfoActivity.this.getNetworkManager().getLocalUserInfo();
		}

		/** 关闭此Activity */
		private void finishActivity()
		{
			GroupInfoActivity.this.finish();
		}

		/**
		 * A result of "1" is success; on success groupEntity and the caches are patched for the
		 * action, and dismiss or exit also closes the screen with a result code.
		 */
		@Override
		protected void onPostExecuteImpl(Object returnValue)
		{
			String resultCode = (String)returnValue;
			// Any other code is a failure; "2" only gets its own message for actions 2 and 4.
			boolean success = "1".equals(resultCode);
			String toastInfo = success?GroupInfoActivity.this.getStringRes(R.string.user_info_update_success):GroupInfoActivity.this.getStringRes(R.string.general_faild);

			if(success)
			{
				if (action == 0)  // 修改群名称 成功
					{
					// requestArgs[1] is the new text for actions 0, 1 and 2, saved by
					// doInBackgroundImpl.
					GroupInfoActivity.this.groupEntity.setG_name((String)requestArgs[1]);
					GroupCacheUpdater.updateGroupName(GroupInfoActivity.this, GroupInfoActivity.this.groupEntity.getG_id(), GroupInfoActivity.this.groupEntity.getG_name());
					}
				else if (action == 1)  // 修改群内我的昵称 成功
					{
					GroupInfoActivity.this.groupEntity.setNickname_ingroup((String)requestArgs[1]);
					}
				else if (action == 2)  // 修改群公告 成功
					{
					GroupInfoActivity.this.groupEntity.setG_notice((String)requestArgs[1]);
					GroupInfoActivity.this.groupEntity.setG_notice_updateuid(currentUser.getUser_uid());
					GroupInfoActivity.this.groupEntity.setG_notice_updatenick(DisplayNameUtils.getLocalUserNicknameInGroup(context, GroupInfoActivity.this.groupEntity.getG_id()));
					// The editor time is stamped locally, for example "2024-01-31 09:05" in this
					// pattern, and shown the next time the notice dialog opens.
					GroupInfoActivity.this.groupEntity.setG_notice_updatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
					}
				else if (action == 4 || action == 3)  // 解散 或 退出 本群 成功
					{
					// Leaving or dismissing removes the group's local chat data and its entry in
					// the groups provider.
					AppSession _sessionContext = GroupInfoActivity.this.getNetworkManager();
					_sessionContext.getChatDataProvider().clearGroupData(GroupInfoActivity.this.groupEntity.getG_id());
					_sessionContext.getGroupsProvider().remove(_sessionContext.getGroupsProvider().getIndexOfGroup(GroupInfoActivity.this.groupEntity.getG_id()), true);
					}

				// Pushes the patched entity back to the groups provider and redraws this screen.
				GroupInfoActivity.this.getNetworkManager().getGroupsProvider().updateGroup(GroupInfoActivity.this.groupEntity);
				refreshViews();

				// The caller can tell a dismiss (2001) from an exit (2002) by the result code set
				// before finishing.
				if(action == 4){  // 成功解散本群

					GroupInfoActivity.this.setResult(2001);
					finishActivity();

					toastInfo = "此群已被您成功解散！";
				}
				else if (action == 3)  // 成功退出本群
				{
					
					GroupInfoActivity.this.setResult(2002);
					finishActivity();
					
					toastInfo = "您已退出此群！";					
				}
				else if (action == 2)  // 更新群公告成功
				{
					String newNotice = (String)requestArgs[1];
					
					// Only a non-blank notice offers the broadcast dialog; a blank notice just
					// shows the success toast.
					if (!StringUtil.isEmpty(newNotice, true))
					{
						new AlertDialogBuilder(GroupInfoActivity.this)
						.setTitle("通知确认")
						.setMessage("该公告已修改成功，是否通知全部群成员？")
						.setPositiveButton("通知", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The notice text is cut to 450 characters by StringUtil.truncate
								// before the prefix is added.
								String _msgContent = "@所有人\n【群公告】"+ StringUtil.truncate(newNotice, 450);
								MessageSender.sendText(GroupInfoActivity.this
										, 2
										, GroupInfoActivity.this.groupEntity.getG_id()
										, null
										, _msgContent
										, null
										, Collections.singletonList("0")
										, new Observer() {
									@Override
									public void update(Observable o, Object arg)
									{
										// The screen closes only after the sender reports back
										// through this observer; choosing no leaves the screen
										// open.
										GroupActionTask.this.finishActivity();
									}
								});
							}
						})
						.setNegativeButton(GroupInfoActivity.this.getStringRes(R.string.general_no), null)
						.show();
						
						// The broadcast dialog replaces the toast, so none is shown in that case.
						toastInfo = null;
					}
				}
			}
			else{
				// Failures with no specific message fall through to the general failure text.
				if (action == 2)  // 更新群公告失败
					{
					if("2".equals(resultCode))  // 2=="您不是群主，不能编辑群公告"
						toastInfo = "您已不是群主，本次修改失败！";
					}
				else if(action == 4)  // 解散本群失败
				{
					if("2".equals(resultCode))  // 2=="您不是群主，不能解散群"
						toastInfo = "您已不是群主，本次解散群失败！";
				}
			}

	    	if (toastInfo != null)
	    	{
	    		WidgetUtils.showToast(GroupInfoActivity.this, toastInfo, success?ToastType.OK:ToastType.WARN);
	    	}
		}

		/**
		 * Saves the arguments and action for onPostExecuteImpl, then calls the matching helper;
		 * argument order differs by action as noted on each call.
		 */
		@Override
		protected DataFromServer doInBackgroundImpl(Object... params)
		{
			// onPostExecuteImpl reads these fields, so they have to be set before any request is
			// made.
			this.requestArgs = params;
			int action = (Integer)params[0];
			this.action = action;
			
	    	if(action == 0)
	    		return HttpRestHelper.modifyGroupName((String)params[1], (String)params[2], (String)params[3], (String)params[4]);   // 参数依次为：newContent, gid, actionUserUid, actionUserGroupName

	    	if(action == 1)
	    		return HttpRestHelper.modifyGroupNickname((String)params[1], (String)params[2], (String)params[3]);  // 参数依次为：newContent, gid,  actionUserUid
	 
	    	if (action == 2)
	    		return HttpRestHelper.updateGroupNotice((String)params[1], (String)params[2], (String)params[3]);  // 参数依次为：notice, updateUserUid(即当前用户）, gid
	    	
	    	if (action == 3)   // 退群
            {
                // Builds a one-row removal list of group id, uid and in-group nickname, so exiting
                // is sent as removing oneself from the group.
                if (!isOwner() && currentUser != null) {
                    ArrayList removedMembers = new ArrayList();
                    ArrayList memberRow = new ArrayList();
                    memberRow.add(groupEntity.getG_id());
                    memberRow.add(currentUser.getUser_uid());
                    memberRow.add(DisplayNameUtils.getLocalUserNicknameInGroup(context, groupEntity.getG_id()));
                    removedMembers.add(memberRow);
                    return HttpRestHelper.removeGroupMembers(currentUser.getUser_uid(),
                            DisplayNameUtils.getLocalUserNicknameInGroup(context, groupEntity.getG_id())
                            , groupEntity.getG_id(), removedMembers);
                }
            }
	    	
	    	if(action == 4){  // 解散本群

	    		if(isOwner())
	    			return HttpRestHelper.dismissGroup((String)params[1], (String)params[2], (String)params[3]);
	    	}
	    	
	    	// Reached by an unknown action, by action 3 for the owner or with no local user, and
	    	// by action 4 for a non-owner.
	    	DataFromServer result = new DataFromServer(); // 其它情况直接返回失败
	    	result.setSuccess(false);
	    	
	    	return result;
		}
		}
}
