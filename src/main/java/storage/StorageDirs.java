/*
 * Returns the absolute path of StorageUtils' download directory as the save location.
 */
package storage;

import app.chat.broadcast.StorageUtils;

/**
 * 程序保存文件（如录制的短视频）的目录
 */
public abstract class StorageDirs
{
	public static String getSaveDir()
	{
		return StorageUtils.getDownloadDir().getAbsolutePath();
	}
}
