/*
 * Shows a read-only profile. A null nickname on the passed UserEntity marks that only the uid is
 * known. In that case queryData fetches the profile, and refreshToView replaces user and shows it.
 * Otherwise initViews shows it at once and queryData returns null.
 */
package com.selsatec.chat.logic.sns_friend;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import app.chat.broadcast.ActivityIntents;

/**
 * 用户资料界面（只读）：头像、昵称（有备注时为备注）、UID、性别和个性签名；
 * 传入的用户只有uid时（不是好友），先从服务端取其资料
 */
public class FriendInfoActivity extends DataLoadableActivity
{
	private UserEntity user = null;

	@Override
	protected void initDataFromIntent()
	{
		user = (UserEntity) ActivityIntents.parseFriendInfoArgs(getIntent()).get(0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customTitleBarResId = R.id.friend_info_title_bar;
		setContentView(R.layout.friend_info);
		setTitle(R.string.friend_info_title);
		// A user without a nickname is shown only after refreshToView.
		if (user.getNickname() != null)
			showUser();
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// The profile request passes both the viewed user's uid and the local user's uid.
		return user.getNickname() != null ? null
				: HttpRestHelper.getFriendProfile(user.getUser_uid(), getNetworkManager().getLocalUserInfo().getUser_uid());
	}

	@Override
	protected void refreshToView(Object returnValue)
	{
		// The passed user is replaced entirely by the parsed server profile.
		user = HttpRestHelper.parseUserEntity((String) returnValue);
		showUser();
	}

	private void showUser()
	{
		AvatarLoader.loadUserAvatar(this, user.getUser_uid(), user.getUserAvatarFileName()
				, (ImageView) findViewById(R.id.friend_info_avatarView), 25, R.drawable.default_avatar_yuan_50_3x, false, false);
		((TextView) findViewById(R.id.friend_info_nameView)).setText(user.getNickNameWithRemark());
		((TextView) findViewById(R.id.friend_info_uidView)).setText(getString(R.string.friend_info_uid, user.getUser_uid()));
		((TextView) findViewById(R.id.friend_info_sexView)).setText(user.isMan() ? R.string.register_form_man : R.string.register_form_woman);
		((TextView) findViewById(R.id.friend_info_whatsUpView)).setText(user.getWhatsUp());
	}
}
