/*
 * A popup with take-photo, pick-photo and cancel buttons: the first two go to the caller's
 * listener, which must tell them apart by the clicked view's id, and cancel dismisses. The two
 * buttons are protected so subclasses can relabel them.
 */
package com.eldero.kuwei.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.eldero.kuwei.R;

/**
 * 拍照/相册选择弹出框; 两个按钮交给 listener, 取消按钮关闭
 */
public class SelectPicPopupWindow extends PopupWindow
{
	protected final Button takePhoto, pickPhoto;

	public SelectPicPopupWindow(Activity context, View.OnClickListener listener)
	{
		// Full width and focusable; nothing appears until the caller shows the window.
		super(context.getLayoutInflater().inflate(R.layout.pop_select_pic, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		takePhoto = (Button) view.findViewById(R.id.btn_take_photo);
		pickPhoto = (Button) view.findViewById(R.id.btn_pick_photo);
		// These clicks do not dismiss the popup; the listener has to call dismiss() if it should
		// close after a choice.
		takePhoto.setOnClickListener(listener);
		pickPhoto.setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		// The transparent background is what lets a touch outside close the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
