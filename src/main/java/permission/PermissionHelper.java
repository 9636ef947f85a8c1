/*
 * Checks a runtime permission and either calls the granted observer at once or asks the user. In
 * the second case it keeps both observers in static fields until the activity passes the result
 * back through onRequestPermissionsResult. Only one request can be pending, because a new request
 * replaces the stored observers.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Observer;

/**
 * 运行时权限：已有时立即回调onGranted，否则向用户申请，结果由界面的onRequestPermissionsResult交回本类
 */
public abstract class PermissionHelper
{
	private static final int REQUEST_CODE = 1020;

	private static Observer pendingGranted = null;
	private static Observer pendingDenied = null;

	public static void requestRecordAudio(Activity activity, Observer onGranted, Observer onDenied)
	{
		request(activity, Manifest.permission.RECORD_AUDIO, onGranted, onDenied);
	}

	public static void requestLocation(Activity activity, Observer onGranted, Observer onDenied)
	{
		request(activity, Manifest.permission.ACCESS_FINE_LOCATION, onGranted, onDenied);
	}

	private static void request(Activity activity, String permission, Observer onGranted, Observer onDenied)
	{
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
		{
			// When the permission is already granted, the observer gets the permission name as its
			// argument; after a prompt it gets null instead.
			onGranted.update(null, permission);
			return;
		}
		// onDenied is called only after a prompt, never on the immediate path.
		pendingGranted = onGranted;
		pendingDenied = onDenied;
		ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
	}

	/** 界面收到申请结果时调用 */
	public static void onRequestPermissionsResult(int requestCode, int[] grantResults)
	{
		if (requestCode != REQUEST_CODE)
			return;
		// An empty result array counts as denied.
		Observer callback = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				? pendingGranted : pendingDenied;
		// Cleared before the callback runs, so a callback that starts a new request keeps its own
		// observers.
		pendingGranted = null;
		pendingDenied = null;
		if (callback != null)
			callback.update(null, null);
	}
}
