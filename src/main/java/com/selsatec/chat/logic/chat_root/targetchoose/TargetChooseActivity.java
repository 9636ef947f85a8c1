/*
 * Shows a multi-choice list of users and returns the checked ones. initDataFromIntent reads the
 * source and group id, and it must run before initViews, which reads source. For any source other
 * than 2, initViews fills the list at once from the session's friends list. For source 2 the rows
 * arrive later through queryData and then refreshToView. showTargets always rebuilds targets and
 * the adapter together, so a checked row position indexes the matching UserEntity.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;

/**
 * 选择发送对象界面：来源2为群（"__gid__"）的成员，来源4及未指定来源（选名片）为好友；
 * 勾选后点标题栏右边的按钮，所选用户（UserEntity）作为结果返回，见ActivityIntents.parseTargetChooseResult
 */
public class TargetChooseActivity extends DataLoadableActivity
{
	/** 支持的来源：2群成员、4好友，-1未指定 */
	private int source = -1;
	private String gid = null;
	private ListView listView = null;
	/** 列表中的各用户，与列表项一一对应 */
	private final ArrayList<UserEntity> targets = new ArrayList<UserEntity>();

	@Override
	protected void initDataFromIntent()
	{
		ArrayList args = ActivityIntents.parseTargetChooseArgs(getIntent());
		// Index 0 of the parsed args is the source and index 6 is the group id. A null at index 0
		// would throw when it is unboxed into the int field.
		source = (Integer) args.get(0);
		gid = (String) args.get(6);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customTitleBarResId = R.id.target_choose_title_bar;
		setContentView(R.layout.target_choose);
		// Every source other than 2, including the default -1, gets the friend title.
		setTitle(source == 2 ? R.string.target_choose_title_member : R.string.target_choose_title_friend);
		listView = (ListView) findViewById(R.id.target_choose_listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Button okButton = getCustomTitleBar().getRightGeneralButton();
		okButton.setText(R.string.general_ok);
		okButton.setVisibility(View.VISIBLE);
		// For source 2 the list has no adapter until refreshToView runs.
		if (source != 2)
			showTargets(getNetworkManager().getFriendsListProvider().getFriendsList().getDataList());
	}

	@Override
	protected void initListeners()
	{
		getCustomTitleBar().getRightGeneralButton().setOnClickListener(v -> {
			ArrayList<UserEntity> chosen = new ArrayList<UserEntity>();
			// Only positions below targets.size() are read. SparseBooleanArray.get gives false for
			// a position that was never touched, so unchecked rows are skipped.
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			for (int i = 0; i < targets.size(); i++)
			{
				if (checked.get(i))
					chosen.add(targets.get(i));
			}
			// The result is RESULT_OK even when nothing is checked; the list is then empty.
			setResult(RESULT_OK, new Intent().putExtra("__chosenTargets__", chosen));
			finish();
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// 好友已在会话中，只有群成员要从服务端取
		return source == 2 ? HttpRestHelper.getGroupDetail(gid) : null;
	}

	@Override
	protected void refreshToView(Object returnValue)
	{
		ArrayList<UserEntity> members = new ArrayList<UserEntity>();
		// The member JSON carries GroupMemberEntity objects. Only uid, nickname and avatar file
		// name are copied into each UserEntity.
		for (Object o : HttpRestHelper.parseGroupMembers((String) returnValue))
		{
			GroupMemberEntity m = (GroupMemberEntity) o;
			UserEntity u = new UserEntity().setUser_uid(m.getUser_uid()).setNickname(m.getNickname());
			u.setUserAvatarFileName(m.getUserAvatarFileName());
			members.add(u);
		}
		showTargets(members);
	}

	private void showTargets(ArrayList<UserEntity> users)
	{
		// Clearing first keeps targets the same length and order as the new adapter's rows.
		targets.clear();
		targets.addAll(users);
		ArrayList<String> names = new ArrayList<String>();
		for (UserEntity u : users)
			names.add(u.getNickNameWithRemark());
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}
}
