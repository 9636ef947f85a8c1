/*
 * Starts the gallery picker or the camera from a chat screen. When the host forwards the result,
 * it sends either the picked image's content URI string or the saved camera bitmap's file path as
 * an image message to toId in chatType. The host activity must pass its onActivityResult calls
 * here for anything to be sent.
 */
package media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.selsatec.chat.logic.chat_root.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sender.MessageSender;

import storage.StorageDirs;

/**
 * 聊天中发送图片：从相册选（请求码1001）或拍照（1002），返回后作为图片消息（内容为其uri或路径）发出
 */
public class MediaHelper
{
	private final Activity activity;
	private final String toId;
	private final int chatType;

	/**
	 * The root layout is not kept; only the activity, target id and chat type are used.
	 */
	public MediaHelper(Activity activity, LinearLayout root, String toId, int chatType)
	{
		this.activity = activity;
		this.toId = toId;
		this.chatType = chatType;
	}

	public void chooseMedia()
	{
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1001);
	}

	public void captureMedia()
	{
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1002);
	}

	/**
	 * Any request code other than 1001 is treated as a camera result, so the host should call this
	 * only for 1001 and 1002.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled picks and results without data send nothing.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		String image;
		if (requestCode == 1001)
		{
			Uri uri = data.getData();
			image = uri == null ? null : uri.toString();
		}
		else
			image = saveCaptured((Bitmap) data.getParcelableExtra("data"));
		// A null image (no URI, no bitmap, or a failed save) sends nothing, and because
		// afterProcessed is null no callback follows a send.
		if (image != null)
			MessageSender.sendContent(activity, chatType, toId, Message.TYPE_IMAGE, image, null);
	}

	/** 拍照返回的图片存入程序的保存目录，返回其路径（没有或存不了时为null） */
	private static String saveCaptured(Bitmap bitmap)
	{
		if (bitmap == null)
			return null;
		// The millisecond timestamp gives each capture its own name, such as photo_<millis>.jpg.
		File file = new File(StorageDirs.getSaveDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Saves at JPEG quality 90 the bitmap carried in the result's "data" extra, which
			// ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns as a small thumbnail.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		}
		catch (IOException e)
		{
			// A write failure yields null, so the caller sends nothing.
			return null;
		}
	}
}
