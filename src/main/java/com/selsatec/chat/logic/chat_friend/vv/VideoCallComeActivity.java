/*
 * Incoming call screen. It shows who is calling and closes itself when the router reports that
 * this caller cancelled.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.os.Bundle;

import com.selsatec.chat.R;

import im.ImMessageRouter;

import java.util.Observer;

/**
 * 视频来电界面：对方取消呼叫时关闭
 */
public class VideoCallComeActivity extends VideoCallActivity
{
	/** 对方取消了呼叫（数据为对方uid） */
	private final Observer cancelObserver = (observable, data) -> {
		// Cancels carrying any other uid are ignored, so only the current caller's cancel closes
		// this screen.
		if (friendUid != null && friendUid.equals(data))
		{
			showMessage(getString(R.string.video_call_cancelled), true);
			finish();
		}
	};

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);
		showMessage(getString(R.string.notify_video_call_incoming, getFriendLabel()), false);
	}

	@Override
	protected void initListeners()
	{
		ImMessageRouter.setVideoCallCancelObserver(cancelObserver);
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before the base cleanup, so the router stops calling into this screen once
		// it is destroyed.
		ImMessageRouter.setVideoCallCancelObserver(null);
		super.onDestroy();
	}
}
