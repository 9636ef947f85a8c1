/*
 * Shows and hides a panel under the chat input by switching the given container's visibility. The
 * subclass creates the content view only once, on the first show, and it then stays in the
 * container.
 */
package chatview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 聊天界面输入栏下方的面板（如“加号”菜单）：显示在给定的FrameLayout中，其内容在第一次显示时创建
 */
public abstract class BottomPanel
{
	protected final Activity activity;
	private final FrameLayout container;

	protected BottomPanel(Activity activity, FrameLayout container)
	{
		this.activity = activity;
		this.container = container;
	}

	/** 面板的内容 */
	protected abstract View createContentView();

	public boolean isPanelShown()
	{
		// A container that starts out VISIBLE counts as shown, so the first toggle on it hides it.
		return container.getVisibility() == View.VISIBLE;
	}

	/** 显示或收起面板 */
	public void toggle()
	{
		if (isPanelShown())
		{
			hide();
			return;
		}
		// An empty container means this is the first show. Later toggles reuse the existing child
		// rather than adding another.
		if (container.getChildCount() == 0)
			container.addView(createContentView());
		container.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		container.setVisibility(View.GONE);
	}
}
