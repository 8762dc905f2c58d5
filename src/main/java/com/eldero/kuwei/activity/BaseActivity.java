/*
 * Base for every screen: onCreate inflates a shared title-bar layout, then subclasses add their
 * own layout into the content area and fill it through four required hooks. The order is fixed:
 * resumeTemp (only when restoring), then initView, then initData. saveTemp runs whenever the
 * system saves state.
 */
package com.eldero.kuwei.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldero.kuwei.R;

/**
 * 所有界面的基类: 标题栏 (左按钮, 标题, 右按钮2) 和内容区
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private Button titleLeft, titleRight2;
	private ViewGroup content;
	protected Share share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		titleText = (TextView) findViewById(R.id.title_text);
		titleLeft = (Button) findViewById(R.id.title_left);
		titleRight2 = (Button) findViewById(R.id.title_right2);
		content = (ViewGroup) findViewById(R.id.base_content);
		share = new Share();
		titleRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setonRight2();
			}
		});
		// resumeTemp runs before initView, so it can restore plain fields, but the subclass's
		// views have not been looked up yet.
		if (savedInstanceState != null) {
			resumeTemp(savedInstanceState);
		}
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTemp(outState);
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void saveTemp(Bundle outState);

	protected abstract void resumeTemp(Bundle savedInstanceState);

	/** 返回 View (早期 SDK 的签名), 使 showAtLocation(findViewById(..), ..) 不产生歧义 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/** 把布局加入内容区 */
	public void addContent(int layout) {
		// Inflates with attachToRoot true, so the layout becomes a child of the content area and
		// its views are found by the activity's findViewById.
		getLayoutInflater().inflate(layout, content, true);
	}

	/** null 时标题栏没有标题 */
	public void setTitleText(String title) {
		titleText.setText(title);
		titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	/** text 为空时保留按钮上原来的字; 没有点击事件时不显示按钮 */
	public void setTitleLeftButton(String text, int drawable, View.OnClickListener listener) {
		// A null listener hides the button, and the setOnClickListener below still runs with that
		// null.
		setButton(titleLeft, text, drawable, listener != null);
		titleLeft.setOnClickListener(listener);
	}

	/** 点击时调用 setonRight2() */
	public void setTitleRightButton2(String text, int drawable) {
		setButton(titleRight2, text, drawable, true);
	}

	private void setButton(Button button, String text, int drawable, boolean show) {
		if (text != null && text.length() > 0) {
			button.setText(text);
		}
		// 0 keeps the current background, just as a null or empty text keeps the current label.
		if (drawable != 0) {
			button.setBackgroundResource(drawable);
		}
		button.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 标题栏右按钮2的点击 */
	public void setonRight2() {
	}

	@Override
	public void onClick(View v) {
	}

	/** 简单的偏好设置存储 */
	public class Share {
		public void setBoolean(String key, boolean value) {
			// commit writes synchronously to the private "share" preferences file before
			// returning.
			getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
		}
	}
}
