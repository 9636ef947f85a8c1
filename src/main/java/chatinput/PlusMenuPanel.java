/*
 * Builds the chat "plus" menu as a four-column grid with one button per ITEMS row, in table order.
 * A tap hands that row's number to onMenuItemClick. BottomPanel creates the grid the first time it
 * shows, so isBbsMode is read at that moment.
 */
package chatinput;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import chatview.BottomPanel;

import com.selsatec.chat.R;

/**
 * 聊天界面的“加号”菜单面板：点击菜单项时交给onMenuItemClick（参数为其编号）
 */
public abstract class PlusMenuPanel extends BottomPanel
{
	/** 菜单项的编号及文字：1相册、2拍照、3文件、4位置、6名片、7群成员名片、8好友名片、9“@”群成员 */
	private static final int[][] ITEMS = {{1, R.string.chat_plus_album}, {2, R.string.chat_plus_camera}
			, {3, R.string.chat_plus_file}, {4, R.string.chat_plus_location}, {6, R.string.chat_plus_contact}
			, {7, R.string.chat_plus_member_card}, {8, R.string.chat_plus_friend_card}, {9, R.string.chat_plus_at}};

	public PlusMenuPanel(Activity a, FrameLayout bottomContentFL)
	{
		super(a, bottomContentFL);
	}

	/** 是否为世界频道：没有群成员，不显示7和9 */
	protected boolean isBbsMode()
	{
		return false;
	}

	/**
	 * 菜单点击后的动作
	 *
	 * @param item 菜单项编号
	 */
	protected abstract void onMenuItemClick(int item);

	@Override
	protected View createContentView()
	{
		GridLayout grid = new GridLayout(activity);
		grid.setColumnCount(4);
		for (int[] item : ITEMS)
		{
			// In BBS mode numbers 7 and 9 are left out, so the grid has 6 buttons in two rows (4 +
			// 2) instead of 8.
			if (isBbsMode() && (item[0] == 7 || item[0] == 9))
				continue;
			Button button = new Button(activity);
			button.setText(item[1]);
			// The lambda captures this row's number, so each button reports its own item.
			button.setOnClickListener(v -> onMenuItemClick(item[0]));
			grid.addView(button);
		}
		return grid;
	}
}
