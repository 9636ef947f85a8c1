/*
 * Resends a failed forwarded message by handing its text and fingerprint to
 * MessageSender.resendMedia.
 */
package sender;

import android.app.Activity;

import com.selsatec.chat.logic.chat_root.model.Message;

import java.util.Observer;

/**
 * 重发一条转发失败的消息（仍是这条转发出的消息，指纹不变）
 */
public abstract class ForwardResender
{
	public static void resend(Activity activity, int chatType, Message message, String toId, Object unused
			, Observer afterProcessed)
	{
		// The fingerprint locates the original in the list, so its type is kept; if the original
		// is gone, nothing is sent.
		MessageSender.resendMedia(activity, chatType, toId, null, message.getText(), message.getFingerPrint(), afterProcessed);
	}
}
