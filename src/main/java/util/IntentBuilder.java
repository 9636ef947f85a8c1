/*
 * Builds an explicit Intent for target, storing every argument under a fixed extra key whether or
 * not it is null; the receiving screen reads them back by the same keys.
 */
package util;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * 构建查看/发送所选文件（照片等）的界面的Intent：参数都以固定的key放入extras
 */
public abstract class IntentBuilder
{
	public static Intent build(Context from, int selectedType, String selectedFileFullName, Class<?> target
			, int intArg1, int intArg2, String uid, String strArg1, String strArg2, String strArg3
			, Serializable objArg1, Serializable objArg2)
	{
		Intent i = new Intent(from, target);
		i.putExtra("__selectedType__", selectedType);
		i.putExtra("__selectedFileFullName__", selectedFileFullName);
		i.putExtra("__intArg1__", intArg1);
		i.putExtra("__intArg2__", intArg2);
		// 与照片/语音界面用同一个key
		i.putExtra("__photoOfUid__", uid);
		i.putExtra("__strArg1__", strArg1);
		i.putExtra("__strArg2__", strArg2);
		i.putExtra("__strArg3__", strArg3);
		i.putExtra("__objArg1__", objArg1);
		i.putExtra("__objArg2__", objArg2);
		return i;
	}
}
