/*
 * A row of emoji buttons that insert text into a bound input box. A toggle listener shows the
 * board, hiding the soft keyboard first, or hides it, and an optional listener hears each change.
 * Until setInputEt is called, taps on a face do nothing.
 */
package com.selsatec.chat.logic.chat_root.face;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import uikit.KeyboardUtils;

/**
 * 表情盘：点击表情时插入到输入框的光标处
 */
public class FaceBoardView extends LinearLayout
{
	/** 表情（第1页） */
	private static final String[] FACES = {"😀", "😂", "😍", "😭", "😡", "👍", "🙏", "🌹"};

	/** 表情盘显示、收起时的回调 */
	public interface OnToolBoxListener
	{
		void onFaceBoardHidden();

		void onFaceBoardShown();
	}

	private EditText inputEt = null;
	private OnToolBoxListener onToolBoxListener = null;

	public FaceBoardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (String face : FACES)
		{
			Button button = new Button(context);
			button.setText(face);
			// getSelectionStart is -1 when the box has no cursor, and Math.max then inserts at the
			// start.
			button.setOnClickListener(v -> {
				if (inputEt != null)
					inputEt.getText().insert(Math.max(0, inputEt.getSelectionStart()), face);
			});
			// Width 0 with weight 1 gives every button an equal share of the row.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setInputEt(EditText inputEt)
	{
		this.inputEt = inputEt;
	}

	public void setOnToolBoxListener(OnToolBoxListener onToolBoxListener)
	{
		this.onToolBoxListener = onToolBoxListener;
	}

	/** 收起（已收起时不做处理） */
	public void hide()
	{
		// The early return keeps the hidden callback from firing twice.
		if (getVisibility() != View.VISIBLE)
			return;
		setVisibility(View.GONE);
		if (onToolBoxListener != null)
			onToolBoxListener.onFaceBoardHidden();
	}

	/**
	 * 表情按钮的点击：显示（同时收起软键盘）或收起表情盘
	 *
	 * @param page 显示的表情页（只有第1页）
	 */
	public View.OnClickListener createToggleListener(int page)
	{
		return v -> {
			if (getVisibility() == View.VISIBLE)
			{
				hide();
				return;
			}
			// The context is cast to Activity, so the board must sit in an activity. The page
			// argument does not change what is shown.
			if (inputEt != null)
				KeyboardUtils.hideSoftInput((Activity) getContext(), inputEt);
			setVisibility(View.VISIBLE);
			if (onToolBoxListener != null)
				onToolBoxListener.onFaceBoardShown();
		};
	}
}
