/*
 * Shows an alert dialog on the main thread from any thread, using the application context, with a
 * Toast when the dialog can't be shown. onAppCrash logs, and when asked shows a crash Toast from
 * its own looper thread.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selsatec.chat.R;

/**
 * 全局对话框：可在任意线程、以非Activity的Context调用
 */
public abstract class DialogHelper
{
	private static final String TAG = DialogHelper.class.getSimpleName();

	/**
	 * 在主线程上弹出提示对话框；没有悬浮窗权限而无法弹出时，改以Toast提示
	 */
	public static void showAlertDialog(Context context, String title, String message)
	{
		// The application context is used so that no Activity is held.
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(() -> {
			try
			{
				AlertDialog dialog = new AlertDialog.Builder(appContext)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.create();
				// From Android O on, the overlay window type is needed to show a dialog without an
				// Activity; earlier versions leave the type unset.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
				}
				dialog.show();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
				Toast.makeText(appContext, title + "：" + message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 程序崩溃时调用（在崩溃的线程上）：提示用户程序即将退出
	 */
	public static void onAppCrash(Context context, boolean showTip)
	{
		Log.e(TAG, "程序崩溃");
		if (showTip)
		{
			final Context appContext = context.getApplicationContext();
			// Toast needs a Looper on its thread, so a new thread prepares one. Looper.loop() then
			// keeps that thread alive.
			new Thread(() -> {
				Looper.prepare();
				Toast.makeText(appContext, appContext.getString(R.string.general_app_crash), Toast.LENGTH_LONG).show();
				Looper.loop();
			}).start();
		}
	}
}
