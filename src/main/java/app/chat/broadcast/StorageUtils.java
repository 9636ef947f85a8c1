/*
 * Chooses the root folder for downloaded files: the app's folder on external storage when that
 * storage is mounted, otherwise the app's internal files folder.
 */
package app.chat.broadcast;

import android.os.Environment;

import com.selsatec.chat.MyApplication;

import java.io.File;

/**
 * 存储目录工具
 */
public abstract class StorageUtils
{
	/**
	 * 外部存储是否可用
	 */
	public static boolean isExternalAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 下载文件的根目录：外部存储可用时用外部的应用目录，否则用内部的
	 */
	public static File getDownloadDir()
	{
		MyApplication app = MyApplication.getInstance();
		File dir = isExternalAvailable() ? app.getExternalFilesDir(null) : null;
		// getExternalFilesDir can still return null while storage reports mounted, so the internal
		// folder is the fallback in that case too.
		return dir != null ? dir : app.getFilesDir();
	}
}
