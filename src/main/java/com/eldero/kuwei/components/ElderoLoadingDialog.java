/*
 * Modal dialog whose only content is a ProgressBar. Touches outside do not close it, but Back
 * still cancels it because cancelable keeps its default.
 */
package com.eldero.kuwei.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 网络请求时的加载框
 */
public class ElderoLoadingDialog extends Dialog {

	public ElderoLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
		setCanceledOnTouchOutside(false);
	}
}
