/*
 * Outgoing call screen. After showing the calling text, it registers for rejection and sends a
 * video call request over the IM client. It closes itself when the request cannot be delivered or
 * the partner rejects.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.os.Bundle;

import com.selsatec.chat.R;

import im.ImMessageRouter;

import imclient.ImClient;

import java.util.Observer;
import java.util.UUID;

/**
 * 视频呼出界面：打开时向好友发出视频通话请求；对方不在线或拒绝时关闭
 */
public class VideoCallOutActivity extends VideoCallActivity
{
	/** 对方拒绝了视频通话请求 */
	private final Observer rejectedObserver = (observable, data) -> {
		// Any rejection notice closes the screen; its data is not read.
		showMessage(getString(R.string.video_call_rejected), true);
		finish();
	};

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);
		showMessage(getString(R.string.video_call_calling, getFriendLabel()), false);
	}

	@Override
	protected void initListeners()
	{
		ImMessageRouter.setVideoCallRejectedObserver(rejectedObserver);
		// 请求的内容即我的uid
		ImClient im = getNetworkManager().getImClient();
		// With no IM client the request cannot be sent, so the partner is treated as offline at
		// once.
		if (im != null)
			im.send(UUID.randomUUID().toString(), ImMessageRouter.TYPE_VIDEO_CALL_REQUEST, friendUid
					, getNetworkManager().getLocalUserInfo().getUser_uid(), (fp, ok) -> {
						// partnerOffline updates the status view and finishes the screen, so it is
						// posted to the UI thread.
						if (!ok)
							runOnUiThread(this::partnerOffline);
					});
		else
			partnerOffline();
	}

	private void partnerOffline()
	{
		showMessage(getString(R.string.video_call_partner_offline), true);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		ImMessageRouter.setVideoCallRejectedObserver(null);
		super.onDestroy();
	}
}
