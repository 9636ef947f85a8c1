/*
 * Holds the message being replied to and reflects it in quoteView. Setting a message shows a hint
 * with the sender's name and text, clearing hides it, and tapping the view clears it. getQuoteMeta
 * turns the held message into the quote data attached to an outgoing message.
 */
package chatview;

import android.view.View;
import android.widget.TextView;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.QuoteMeta;

import msglist.MessagesListAdapter;

/**
 * 回复时引用的消息：显示在输入框上方的quoteView中，点击它即取消引用
 */
public class QuoteHelper
{
	private final TextView quoteView;
	private Message message = null;

	public QuoteHelper(TextView quoteView)
	{
		this.quoteView = quoteView;
		quoteView.setOnClickListener(v -> clear());
	}

	/** 引用该消息，null时不引用 */
	public void setMessage(Message message)
	{
		this.message = message;
		// Visibility follows the held message, so setMessage(null) and clear() hide the view and
		// leave its old text in place.
		quoteView.setVisibility(message == null ? View.GONE : View.VISIBLE);
		if (message != null)
			quoteView.setText(quoteView.getContext().getString(R.string.chat_quote_hint
					, MessagesListAdapter.getSenderName(message.getSenderId()), message.getText()));
	}

	public void clear()
	{
		setMessage(null);
	}

	/**
	 * 当前引用的消息，作为要发送的消息的引用信息
	 *
	 * @param chatType 本聊天的类型
	 * @param toId 本聊天的对象
	 * @return 没有引用时为null
	 */
	public QuoteMeta getQuoteMeta(int chatType, String toId)
	{
		if (message == null)
			return null;
		// The fingerprint, sender uid, display name and text are copied from the held message. The
		// quote stays set after this call until clear() or another setMessage.
		QuoteMeta quote = new QuoteMeta();
		quote.setQuoteFp(message.getFingerPrint());
		quote.setQuoteUid(message.getSenderId());
		quote.setQuoteNickname(MessagesListAdapter.getSenderName(message.getSenderId()));
		quote.setQuoteContent(message.getText());
		return quote;
	}
}
