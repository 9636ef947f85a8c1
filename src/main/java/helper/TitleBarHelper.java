/*
 * Wires the back button of a Fragment-hosted screen's title bar so that a click first runs the
 * subclass hook and then the host's normal back handling.
 */
package helper;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.selsatec.android.widget.ActivityRoot;

/**
 * 以Fragment为内容的界面的标题栏：点击标题栏的返回按钮时先调用onTitleBackClick，再按返回键处理
 */
public abstract class TitleBarHelper
{
	private final Activity host;

	/**
	 * @param host 标题栏所在的界面（ActivityRoot）
	 * @param fragment 界面的内容
	 */
	public TitleBarHelper(Activity host, Fragment fragment)
	{
		this.host = host;
	}

	/** 标题栏的返回按钮被点击（随后按返回键处理） */
	protected abstract void onTitleBackClick();

	/**
	 * Call this once the host's title bar exists; a host that is not an ActivityRoot makes the
	 * cast throw ClassCastException.
	 */
	public void init()
	{
		// CustomTitleBar的第一个子view是其返回按钮
		((ActivityRoot) host).getCustomTitleBar().getChildAt(0).setOnClickListener(v -> {
			onTitleBackClick();
			// Runs after the hook, so the hook still sees the screen before it goes back.
			host.onBackPressed();
		});
	}
}
