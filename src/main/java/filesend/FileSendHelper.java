/*
 * Starts the system picker for any openable file with request code 1004. The caller's
 * onActivityResult must pass the result to onFileChosen, which sends the chosen uri string as a
 * file message.
 */
package filesend;

import android.app.Activity;
import android.content.Intent;

import com.selsatec.chat.logic.chat_root.model.Message;

import java.util.Observer;

import sender.MessageSender;

/**
 * 聊天中发送文件：用系统的文件选择器选（请求码1004），选好后作为文件消息（内容为其uri）发出
 */
public abstract class FileSendHelper
{
	public static void chooseFile(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(intent, 1004);
	}

	public static void onFileChosen(Activity activity, int requestCode, int resultCode, Intent data, int chatType
			, String toId, Observer afterProcessed)
	{
		// Cancelled results, or results without a uri, send nothing and never call afterProcessed.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
			MessageSender.sendContent(activity, chatType, toId, Message.TYPE_FILE, data.getData().toString(), afterProcessed);
	}
}
