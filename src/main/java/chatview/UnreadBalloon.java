/*
 * Counts new messages that arrive while the list is not at the bottom and shows the running total
 * on a balloon view. Tapping the balloon resets and hides it first, then calls onBalloonClick.
 */
package chatview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selsatec.chat.R;

/**
 * 未读消息提示气球：列表未停在底部时来了新消息，显示其条数，点击它时由onBalloonClick处理
 */
public abstract class UnreadBalloon
{
	private final TextView balloon;
	private int unread = 0;

	protected UnreadBalloon(Activity activity, int viewId)
	{
		balloon = (TextView) activity.findViewById(viewId);
		balloon.setOnClickListener(v -> {
			hide();
			onBalloonClick();
		});
	}

	protected abstract void onBalloonClick();

	/** 多了n条未读消息 */
	public void addUnread(int n)
	{
		// Counts add up between hides: addUnread(2) followed by addUnread(3) shows 5.
		unread += n;
		balloon.setText(balloon.getContext().getString(R.string.chat_unread_balloon, unread));
		balloon.setVisibility(View.VISIBLE);
	}

	/** 未读清零并隐藏 */
	public void hide()
	{
		unread = 0;
		balloon.setVisibility(View.GONE);
	}
}
