/*
 * Resends a failed message through MessageSender.resendMedia using the message's own text and
 * fingerprint.
 */
package sender;

import android.app.Activity;

import com.selsatec.chat.logic.chat_root.model.Message;

import java.util.Observer;

/**
 * 重发一条发送失败的消息（内容、类型、引用和指纹都不变）
 */
public abstract class MessageResender
{
	public static void resend(Activity activity, int chatType, Message message, String toId, Observer afterProcessed)
	{
		// The quote comes from the stored message inside send; without a matching list entry
		// nothing is sent.
		MessageSender.resendMedia(activity, chatType, toId, null, message.getText(), message.getFingerPrint(), afterProcessed);
	}
}
