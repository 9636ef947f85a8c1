/*
 * Push-to-talk dialog. Pressing the button starts recording to a new AMR file; releasing it stops
 * the recorder, sends the file path as a voice message to the chat given at construction, and
 * closes the dialog. recorder is null whenever no recording is running, so a release without a
 * started recording does nothing.
 */
package com.selsatec.chat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.widget.Button;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;

import java.io.File;
import java.io.IOException;

import sender.MessageSender;

import storage.StorageDirs;

/**
 * 发送语音的对话框：按住按钮录音，松开后作为语音消息（内容为录音文件的路径）发出
 */
public class SendVoiceDialog extends Dialog
{
	private final Activity activity;
	private final String toId;
	private final int chatType;
	private MediaRecorder recorder = null;
	private File file = null;

	public SendVoiceDialog(Activity activity, String toId, int chatType)
	{
		super(activity);
		this.activity = activity;
		this.toId = toId;
		this.chatType = chatType;
		Button talkBtn = new Button(activity);
		talkBtn.setText(R.string.chat_voice_hold_to_talk);
		talkBtn.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				startRecording();
			else if (event.getAction() == MotionEvent.ACTION_UP)
				stopAndSend();
			// Returning true consumes the touch, so the button also receives the up event after
			// the down.
			return true;
		});
		setContentView(talkBtn);
	}

	private void startRecording()
	{
		// The millisecond timestamp gives each recording its own file in the save directory.
		file = new File(StorageDirs.getSaveDir(), "voice_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder and output
		// file, all before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try
		{
			recorder.prepare();
			recorder.start();
		}
		catch (IOException | RuntimeException e)
		{
			// On failure the recorder is released and cleared, so stopAndSend returns at once.
			recorder.release();
			recorder = null;
		}
	}

	private void stopAndSend()
	{
		if (recorder == null)
			return;
		try
		{
			// If stop throws, the send is skipped, but the recorder is still released and the
			// dialog closed below.
			recorder.stop();
			MessageSender.sendContent(activity, chatType, toId, Message.TYPE_VOICE, file.getAbsolutePath(), null);
		}
		catch (RuntimeException e)
		{
			// 录音太短，没有录到内容
		}
		recorder.release();
		recorder = null;
		dismiss();
	}
}
