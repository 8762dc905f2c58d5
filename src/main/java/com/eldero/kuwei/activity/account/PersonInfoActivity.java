/*
 * Shows the signed-in user's profile and routes each row to the screen that edits it. Profile data
 * is fetched through AccountManager.showInfo in initData and again on each onResume. infohandler
 * passes the reply to LoginManager.doLogin and, when that reports success, fills the labels from
 * the application's LoginInfo. Sex is changed in place through a popup: itemsOnClick updates the
 * label and posts the new code, and sexhandler reports the outcome.
 */
package com.eldero.kuwei.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.login.RegisterActivity1;
import com.eldero.kuwei.logic.AccountManager;
import com.eldero.kuwei.logic.LoginManager;
import com.eldero.kuwei.logic.model.LoginInfo;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.bitmapfun.ImageCache;
import com.eldero.kuwei.util.bitmapfun.ImageFetcher;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.view.RoundImageView;
import com.eldero.kuwei.view.SelectSexPopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row clicks are registered with the activity itself as the listener, so onClick dispatches them
 * by view id.
 */
public class PersonInfoActivity extends BaseActivity
{

	SelectSexPopupWindow menuWindow;
	private LinearLayout ll_sex, ll_address, ll_pwd, ll_phone,ll_nickname;
	private RoundImageView img_head;
	private RelativeLayout head_img;
	private TextView t_name, t_sex_select, t_address_show, t_phone_show;
	AccountManager minemanager;
	/**
	 * The LoginInfo instance held by the application, read again after each successful refresh.
	 */
	private LoginInfo userinfo;
	private ImageFetcher fetcher;

	@Override
	protected void initView()
	{
		addContent(R.layout.activity_personinfo);
		setTitleText("个人信息");
		setTitleLeftButton("", R.drawable.f_back, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		head_img = (RelativeLayout) findViewById(R.id.relative_information);// 头像
		img_head = (RoundImageView) findViewById(R.id.img_head);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);// 性别
		ll_address = (LinearLayout) findViewById(R.id.ll_address);// 地区
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);// 修改密码
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);// 注册手机号
		
		t_sex_select = (TextView) findViewById(R.id.t_sex_select);// 性别选择
		t_address_show = (TextView) findViewById(R.id.t_address_show);// 地区显示
		t_name = (TextView) findViewById(R.id.t_name);// 用户名
		t_phone_show = (TextView) findViewById(R.id.t_phone_show);// 注册手机显示

		
		head_img.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_pwd.setOnClickListener(this);
		ll_phone.setOnClickListener(this);

	}

	@Override
	protected void initData()
	{
		minemanager = AccountManager.getInstance();
		userinfo = KuWeiApplication.getInstance().userInfo;
		fetcher = new ImageFetcher(this, KuWeiApplication.screenWidth, KuWeiApplication.screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		fetcher.loadImage(userinfo.getHeadImg(), img_head);
		// Starts the profile request whose reply infohandler turns into labels.
		minemanager.showInfo(this, userinfo.getUserId(), infohandler);
	}

	JsonHttpResponseHandler infohandler = new JsonHttpResponseHandler()
	{

		@Override
		public void onSuccess(int statusCode, JSONObject json)
		{
			minemanager.closeDialog();
			// doLogin receives the raw reply, and its return value decides whether the labels are
			// refreshed. The labels are then read from userinfo.
			boolean success = LoginManager.getInstance().doLogin(json, PersonInfoActivity.this);
			if (KuWeiApplication.getInstance().isShowLog())
			{
				Log.i("获取个人信息", json.toString());
			}
			if (success)
			{
				t_name.setText(userinfo.getNickname());
				// "1" shows 男 and "2" shows 女; any other value leaves the label's earlier text.
				if (userinfo.getSex().equals("1"))
				{
					t_sex_select.setText("男");
				} else if (userinfo.getSex().equals("2"))
				{
					t_sex_select.setText("女");
				}
				fetcher.loadImage(userinfo.getHeadImg(), img_head);
				t_address_show.setText(userinfo.getCity());
				// The phone row shows the account user name.
				t_phone_show.setText(userinfo.getUserName());
			}

		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			minemanager.closeDialog();
			Log.e("获取个人信息", content);
			Toast.makeText(getApplicationContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse)
		{
			minemanager.closeDialog();
			Log.e("获取个人信息", String.valueOf(errorResponse));
			Toast.makeText(getApplicationContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONArray errorResponse)
		{
			minemanager.closeDialog();
			Log.e("获取个人信息", errorResponse.toString());
			Toast.makeText(getApplicationContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void saveTemp(Bundle savedInstanceState)
	{

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The whole head row opens NickNameActivity, where both the head and the nickname are
			// edited.
			case R.id.relative_information:// 头像
				Intent intent = new Intent();
				intent.setClass(PersonInfoActivity.this, NickNameActivity.class);
				startActivity(intent);

				break;
			case R.id.ll_sex:

				menuWindow = new SelectSexPopupWindow(PersonInfoActivity.this, itemsOnClick);
				menuWindow.showAtLocation(PersonInfoActivity.this.findViewById(R.id.linear_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				break;
			case R.id.ll_address:
				Intent addressIntent = new Intent();
				addressIntent.setClass(PersonInfoActivity.this, PersonInfoAddressActivity.class);
				startActivity(addressIntent);
				break;
			case R.id.ll_pwd:

				Intent pwdIntent = new Intent();
				pwdIntent.setClass(this, ChangePwdActivity.class);
				startActivity(pwdIntent);
				break;
			case R.id.ll_phone:
				Intent phoneIntent = new Intent();
				phoneIntent.setClass(PersonInfoActivity.this, RegisterActivity1.class);
				// The type extra tells RegisterActivity1 to run its phone-change flow.
				phoneIntent.putExtra("type", RegisterActivity1.TYP_changePhone);
				startActivity(phoneIntent);
				break;
			default:
				break;
		}
		// Passed on to BaseActivity after the switch so its own click handling still runs.
		super.onClick(v);
	}

	@Override
	protected void onResume()
	{
		// Refetched on every resume, so changes made on the edit screens show on return.
		minemanager.showInfo(this, userinfo.getUserId(), infohandler);
		super.onResume();
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			menuWindow.dismiss();
			switch (v.getId())
			{
				// The sex popup reuses the photo popup's button ids: take-photo means male and
				// pick-photo means female.
				case R.id.btn_take_photo:// 男
					// Choosing the sex already shown sends no request and just reports success.
					if (!t_sex_select.getText().toString().equals("男"))
					{
						t_sex_select.setText("男");
						// Type 3 selects the sex field, with "1" for male and "2" for female,
						// matching how infohandler reads it. The label changes before the server
						// answers.
						minemanager.updateInfo(PersonInfoActivity.this, 3, userinfo.getUserId(), "1", sexhandler);
					} else
					{
						ToastUtil.showShotToast("修改成功");
					}
					break;
				case R.id.btn_pick_photo:// 女
					if (!t_sex_select.getText().toString().equals("女"))
					{
						t_sex_select.setText("女");
						minemanager.updateInfo(PersonInfoActivity.this, 3, userinfo.getUserId(), "2", sexhandler);
					} else
					{
						ToastUtil.showShotToast("修改成功");
					}
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Only reports the outcome. The label was already set in itemsOnClick, and the next onResume
	 * refresh reloads it from the server.
	 */
	JsonHttpResponseHandler sexhandler = new JsonHttpResponseHandler()
	{

		@Override
		public void onSuccess(int statusCode, JSONObject json)
		{
			minemanager.closeDialog();
			if (KuWeiApplication.getInstance().isShowLog())
			{
				Log.i("修改个人信息", json.toString());
			}
			ResultModel resultModel = minemanager.getResult(json);
			if (resultModel.getResult())
			{
				ToastUtil.showShotToast("修改成功");
			}
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			minemanager.closeDialog();
			Log.e("修改个人信息", content);
			Toast.makeText(getApplicationContext(), "修改个人信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse)
		{
			minemanager.closeDialog();
			Log.e("修改个人信息", String.valueOf(errorResponse));
			Toast.makeText(getApplicationContext(), "修改个人信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONArray errorResponse)
		{
			minemanager.closeDialog();
			Log.e("修改个人信息", errorResponse.toString());
			Toast.makeText(getApplicationContext(), "修改个人信息失败", Toast.LENGTH_SHORT).show();
		}
	};

}
