/*
 * Location picker. It reads the device's last known position once at start, shows it as text, and
 * returns it as a LocationMeta when the title bar's right button is pressed. If no position is
 * known, the button only shows a warning and the screen stays open.
 */
package com.selsatec.chat.logic.chat_root.sendlocation;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;

/**
 * 选择位置界面：显示设备最近一次的位置（先GPS、再网络），点标题栏右边的按钮把它（"__locationMeta__"）返回给聊天界面
 */
public class GetLocationActivity extends ActivityRoot
{
	/** 设备的位置，不知道时为null */
	private Location location = null;

	@Override
	protected void initDataFromIntent()
	{
		// 打开本界面前聊天界面已申请了定位权限
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPS is tried first and the network provider is only a fallback; both may return null
		// when no position is cached.
		location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customTitleBarResId = R.id.get_location_title_bar;
		setContentView(R.layout.get_location);
		setTitle(R.string.get_location_title);
		// The title bar's right button serves as the confirm button.
		Button sendButton = getCustomTitleBar().getRightGeneralButton();
		sendButton.setText(R.string.general_ok);
		sendButton.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.get_location_textView)).setText(location == null ? getString(R.string.get_location_unknown)
				: getString(R.string.get_location_text, location.getLatitude(), location.getLongitude()));
	}

	@Override
	protected void initListeners()
	{
		getCustomTitleBar().getRightGeneralButton().setOnClickListener(v -> {
			if (location == null)
			{
				WidgetUtils.showToast(this, getString(R.string.get_location_unknown), WidgetUtils.ToastType.WARN);
				return;
			}
			// "__locationMeta__" is the extra key the chat screen must read. The coordinates are
			// copied into a new LocationMeta at this moment.
			setResult(RESULT_OK, new Intent().putExtra("__locationMeta__"
					, new LocationMeta().setLatitude(location.getLatitude()).setLongitude(location.getLongitude())));
			finish();
		});
	}
}
