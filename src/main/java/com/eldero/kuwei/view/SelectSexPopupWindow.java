/*
 * Reuses the photo popup's layout and listener wiring and only relabels its two buttons, so the
 * listener sees btn_take_photo for male and btn_pick_photo for female.
 */
package com.eldero.kuwei.view;

import android.app.Activity;
import android.view.View;

import com.eldero.kuwei.R;

/**
 * 性别选择弹出框: btn_take_photo 为男, btn_pick_photo 为女
 */
public class SelectSexPopupWindow extends SelectPicPopupWindow
{
	public SelectSexPopupWindow(Activity context, View.OnClickListener listener)
	{
		super(context, listener);
		takePhoto.setText(R.string.pop_male);
		pickPhoto.setText(R.string.pop_female);
	}
}
