/*
 * Builds the title bar in code as a horizontal row. It holds a back button, a title that takes all
 * the space between, and a right-hand button that stays hidden until a caller gets it and shows
 * it. Tapping back acts like the system Back key on the host activity.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.chat.R;

/**
 * 界面顶部的标题栏：左边的返回按钮、居中的标题和右边的通用按钮（默认隐藏）
 */
public class CustomTitleBar extends LinearLayout
{
	private final Button leftBackButton;
	private final TextView titleView;
	private final Button rightGeneralButton;

	public CustomTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.title_bar_bg));

		leftBackButton = new Button(context);
		leftBackButton.setText(R.string.general_back);
		leftBackButton.setOnClickListener(v -> {
			// This goes through onBackPressed, so an ActivityRoot with goHomeOnBack also moves its
			// task to the background from here. With a context that is not an Activity, the tap
			// does nothing.
			if (getContext() instanceof Activity)
				((Activity) getContext()).onBackPressed();
		});
		addView(leftBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTextColor(getResources().getColor(R.color.title_bar_text));
		// A width of 0 with weight 1 makes the title fill whatever space the two buttons leave.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		rightGeneralButton = new Button(context);
		rightGeneralButton.setVisibility(View.GONE);
		addView(rightGeneralButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(CharSequence title)
	{
		titleView.setText(title);
	}

	public void setLeftBackButtonVisible(boolean visible)
	{
		// INVISIBLE keeps the button's space, so hiding it does not shift the title to the left.
		leftBackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}
}
