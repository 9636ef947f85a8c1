/*
 * Base of the incoming and outgoing call screens. It reads the partner uid from the intent, shows
 * one centred status text, and stays registered as the network manager's current call for as long
 * as it exists. Subclasses add their own observers and messages through showMessage.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.broadcast.ActivityIntents;

import call.ActiveCall;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.UserEntity;

/**
 * 视频通话界面的共同部分（没有真实的音视频，只显示通话状态）：打开期间为会话的当前通话
 */
public abstract class VideoCallActivity extends ActivityRoot implements ActiveCall
{
	/** 通话对方的uid */
	protected String friendUid = null;
	private TextView statusView = null;

	@Override
	protected void initDataFromIntent()
	{
		friendUid = ActivityIntents.parseVideoCallFriendUid(getIntent());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		statusView = new TextView(this);
		statusView.setGravity(Gravity.CENTER);
		setContentView(statusView);
		// Registering here makes this screen the target of the ActiveCall callbacks until it is
		// destroyed.
		getNetworkManager().setCurrentCall(this);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if this screen is still current, so a newer call screen that registered in
		// the meantime stays current.
		if (getNetworkManager().getCurrentCall() == this)
			getNetworkManager().setCurrentCall(null);
		super.onDestroy();
	}

	/** 对方的显示名：好友的备注名或昵称，不是好友时为其uid */
	protected String getFriendLabel()
	{
		UserEntity friend = getNetworkManager().getFriendsListProvider().getFriendInfo(friendUid);
		// Falls back to the raw uid when the partner is not in the friends list.
		return friend != null ? friend.getNickNameWithRemark() : friendUid;
	}

	@Override
	public void showMessage(String msg, boolean showToast)
	{
		statusView.setText(msg);
		if (showToast)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void switchToAudio(boolean showToast)
	{
		showMessage(getString(R.string.video_call_switched_to_audio), showToast);
	}

	@Override
	public void switchToVideo(boolean showToast)
	{
		showMessage(getString(R.string.video_call_switched_to_video), showToast);
	}
}
