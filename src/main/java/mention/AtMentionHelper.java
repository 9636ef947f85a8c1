/*
 * Tracks @mentions in a group chat input: the host forwards its TextWatcher callbacks and the
 * member chooser result. The helper keeps a list of inserted mentions and a copy of the text. A
 * one-character deletion inside a mention is detected before the change and widened to the whole
 * mention after it through the host's EditListener, while the editing flag stops those edits from
 * being handled again. getAtTargets reports which mentioned uids are still in the text.
 */
package mention;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;

import app.chat.broadcast.ActivityIntents;

import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.List;

import msglist.MessagesListAdapter;

/**
 * 群聊输入框中的“@”：输入“@”或从菜单选择时打开群成员选择（请求码1013），把所选成员以“@昵称 ”插入输入框；
 * 删除其中一个字时整个“@昵称 ”一起删除。输入框的改动经EditListener交给界面去做。
 */
public class AtMentionHelper
{
	/** 由界面执行的输入框改动 */
	public interface EditListener
	{
		/** 删除从start起的“@昵称 ”（长为length，其中一个字已被删除） */
		void onDelete(int start, int length);

		/**
		 * Inserts string at start; length is the string's length.
		 */
		void onInsert(String string, int start, int length);
	}

	private final Activity activity;
	private final String gid;
	private EditListener editListener = null;
	/** 已插入的“@”：{uid, "@昵称 "} */
	private final ArrayList<String[]> mentions = new ArrayList<String[]>();
	/** 输入框当前的文字 */
	private String text = "";
	/** 输入的“@”之后的位置 */
	private int atPosition = 0;
	/** 选择成员后插入时是否带“@”（输入“@”后选择的，输入框中已有这个“@”） */
	private boolean insertAt = true;
	/** 被删了一个字的“@昵称 ”的起点及长度，没有时start为-1 */
	private int deleteStart = -1, deleteLength = 0;
	/** 本类自己改动输入框时不再处理其变化 */
	private boolean editing = false;

	public AtMentionHelper(Activity activity, String gid)
	{
		this.activity = activity;
		this.gid = gid;
	}

	public void setEditListener(EditListener editListener)
	{
		this.editListener = editListener;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Only single-character deletions (one removed, none added) are considered; typing,
		// pasting and the helper's own edits are skipped.
		if (editing || count != 1 || after != 0)
			return;
		// 删除的这个字在某个“@昵称 ”中时，整个删除
		String old = s.toString();
		for (String[] mention : mentions)
		{
			// Scans every occurrence because the same mention text can appear more than once; with
			// "@Ann " at 0 and at 10, deleting at 12 matches the second.
			for (int i = old.indexOf(mention[1]); i >= 0; i = old.indexOf(mention[1], i + 1))
			{
				if (start >= i && start < i + mention[1].length())
				{
					deleteStart = i;
					deleteLength = mention[1].length();
					// Removal is followed by an immediate return, so iteration never continues
					// over the changed list; only one stored entry goes even if the mention was
					// inserted twice.
					mentions.remove(mention);
					return;
				}
			}
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// 输入了“@”时选择要@的成员
		if (!editing && count == 1 && s.charAt(start) == '@')
		{
			// Just past the typed @, where the chosen names will be inserted.
			atPosition = start + 1;
			// false because the @ is already in the text.
			showMemberChooser(false);
		}
	}

	public void afterTextChanged(Editable s)
	{
		// The wider delete found in beforeTextChanged is applied here, after the one-character
		// edit has finished; without a listener it stays pending.
		if (deleteStart >= 0 && editListener != null)
		{
			int start = deleteStart;
			deleteStart = -1;
			// Keeps the watcher calls triggered by the listener's own delete from being treated as
			// user edits.
			editing = true;
			editListener.onDelete(start, deleteLength);
			editing = false;
		}
		// Refreshed after every change and used by onTargetsChosen for the end position and by
		// getAtTargets.
		text = s.toString();
	}

	/**
	 * 打开群成员选择
	 *
	 * @param insertAt 所选成员插入时是否带“@”（从菜单打开时为true）
	 */
	public void showMemberChooser(boolean insertAt)
	{
		// Remembered for onTargetsChosen; the chooser is limited to members of gid and returns
		// under request code 1013.
		this.insertAt = insertAt;
		activity.startActivityForResult(ActivityIntents.createTargetChooseIntent(activity, 2, null, null, null
				, TargetSourceFilterFactory.createGroupMemberFilter(2, gid), null, gid), 1013);
	}

	/**
	 * 选好了要@的成员：插入到输入的“@”处（从菜单选的插入到末尾）
	 */
	public void onTargetsChosen(Activity activity, MessagesListAdapter adapter, String gid, Intent data)
	{
		ArrayList<UserEntity> targets = data == null ? null : ActivityIntents.parseTargetChooseResult(data);
		// Nothing happens when there is no result, an empty choice, or no listener.
		if (targets == null || targets.isEmpty() || editListener == null)
			return;
		StringBuilder insert = new StringBuilder();
		for (UserEntity target : targets)
		{
			String mention = "@" + target.getNickname() + " ";
			mentions.add(new String[]{target.getUser_uid(), mention});
			// Only the first name drops its @ after a typed @; picking Ann then Bob inserts "Ann
			// @Bob " right after the typed @.
			insert.append(insert.length() == 0 && !insertAt ? mention.substring(1) : mention);
		}
		editing = true;
		// From the menu the names go at the end of the current text, and after a typed @ they go
		// at atPosition.
		editListener.onInsert(insert.toString(), insertAt ? text.length() : atPosition, insert.length());
		editing = false;
	}

	/** 输入框中仍有的“@”对象的uid */
	public List<String> getAtTargets()
	{
		ArrayList<String> uids = new ArrayList<String>();
		for (String[] mention : mentions)
		{
			// A mention counts only while its exact text is still present, and each uid is listed
			// once even if chosen several times.
			if (text.contains(mention[1]) && !uids.contains(mention[0]))
				uids.add(mention[0]);
		}
		return uids;
	}

	/** 发送后或退出时清除 */
	public void reset()
	{
		// text, atPosition and insertAt are kept; text is refreshed by the next change anyway.
		mentions.clear();
		deleteStart = -1;
	}
}
