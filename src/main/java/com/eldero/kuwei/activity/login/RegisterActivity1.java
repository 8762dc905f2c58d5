/*
 * Drives one verification-code screen that serves four flows: registration, forgotten login
 * password, changing the phone number and forgotten transaction password. The flow comes from the
 * intent extra "type", which sets the title and button text and is read again on every click. The
 * send button checks the phone number and asks TopLifeManager for a code, answered by codeHandler.
 * The next button checks code and phone and submits them to "User/registerOne" with a
 * flow-specific handler, which opens the following screen on success. A shared 60-second TimeCount
 * locks the send button once a code has been issued.
 */
package com.eldero.kuwei.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.PhoneUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterActivity1 extends BaseActivity {

	/**
	 * Flow selector taken from the intent extra "type"; 0 when absent, which matches no TYP_
	 * constant, so every switch on it then does nothing.
	 */
	private int type;

	EditText phone, code;
	TextView textView;
	Button next, codeB;
	/**
	 * One countdown shared by all flows; codeHandler starts it only after the server confirms the
	 * code was sent.
	 */
	TimeCount timeCount;
	TextView secret;//用户隐私协议
	CheckBox checkBox;//选中框
	/**
	 * Agreement caption whose title part is styled like a link.
	 */
	SpannableString msp = null;
	private LinearLayout secret_s;
	@Override
	protected void initView() {
		addContent(R.layout.activity_register);
		
		secret_s=(LinearLayout) findViewById(R.id.secret_s);
		phone = (EditText) findViewById(R.id.r_phone);
		code = (EditText) findViewById(R.id.r_code);
		textView = (TextView) findViewById(R.id.showtext);
		next = (Button) findViewById(R.id.r_next);
		secret=(TextView) findViewById(R.id.secret);
		checkBox=(CheckBox) findViewById(R.id.checkbox_s);
		msp = new SpannableString("我已阅读《用户隐私协议》");
		// Span 5..11 is end-exclusive, so it colours characters 5 to 10: the agreement title
		// inside the book-title brackets, not the brackets themselves.
		msp.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		msp.setSpan(new UnderlineSpan(), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
		secret.setText(msp);
		secret.setClickable(true);
		// The tap is handled by this listener on the whole TextView, not by a span, so tapping
		// anywhere in the caption opens UserSecretActivity.
		secret.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(RegisterActivity1.this, UserSecretActivity.class);
				startActivity(intent);
			}
		});
		secret.setMovementMethod(LinkMovementMethod.getInstance());
		
		// First pass over the flow sets only the title; the change-phone flow also swaps the phone
		// field hint to prompt for the new number.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case TYP_Reg:
			setTitleText("注册");
			break;
		case TYP_ChangePwd:
			setTitleText("忘记密码");
			break;

		case TYP_changePhone:
			setTitleText("修改手机");
			phone.setHint(R.string.change_phone);
			break;
		case TYP_ChangeJYPwd:
			setTitleText("忘记交易密码");
			break;
		default:
			break;
		}

		initTitleView();
		// Second pass runs after initTitleView and sets the button label; change-phone submits
		// directly, so its button reads "sure" instead of "next".
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case TYP_Reg:
			// Only registration makes the agreement row visible, matching onClick, where only
			// registration requires the checkbox.
			secret_s.setVisibility(View.VISIBLE);
			next.setText(getString(R.string.next));
			break;
		case TYP_ChangePwd:
			next.setText(getString(R.string.next));
			break;

		case TYP_changePhone:
			next.setText(getString(R.string.sure));
			break;
		case TYP_ChangeJYPwd:
			next.setText(getString(R.string.next));
			break;
		default:
			break;
		}

		next.setOnClickListener(this);

		codeB = (Button) findViewById(R.id.r_send);
		codeB.setOnClickListener(this);

		// 60000 ms total with a tick every 1000 ms, giving about 60 per-second updates on the send
		// button.
		timeCount = new TimeCount(60000, 1000);

	}

	@Override
	protected void initData() {

	}

	/**
	 * Back button on the title bar just finishes this activity, returning to whichever screen
	 * started it.
	 */
	public void initTitleView() {
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity1.this.finish();
			}

		});

	}

	@Override
	protected void saveTemp(Bundle outState) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}

	/**
	 * Handles the registration step-one reply; on success the trimmed phone number is passed to
	 * RegisterActivity2 as "phone".
	 */
	JsonHttpResponseHandler regHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel result = TopLifeManager.getInstance().getResult(
					response);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.i("注册提交验证码和手机号", response.toString());
			}
			// ResultModel from TopLifeManager.getResult decides success; any false result shows
			// the same generic error toast.
			if (result.getResult()) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity1.this, RegisterActivity2.class);
				intent.putExtra("phone", phone.getText().toString());
				startActivity(intent);
			} else {
				ToastUtil.showLongToast(R.string.register_err_toast);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("RegisterActivity1_loginHandler_onFailureJSONObject",
						errorResponse.toString());
			TopLifeManager.getInstance().closeDialog();
			if (errorResponse.has("status")) {
				try {
					JSONObject status = errorResponse.getJSONObject("status");
					if (status.has("code")
							&& status.getInt("code") == 403) {
						ToastUtil.showLongToast(R.string.login_err_psw);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	};
	// 获取验证码处理
	JsonHttpResponseHandler codeHandler = new JsonHttpResponseHandler() {

		// Unlike the submit handlers, this one reads the raw top-level "code" field rather than a
		// ResultModel; it serves the code requests of all four flows.
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			TopLifeManager.getInstance().closeDialog();
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.i("获取验证码", response.toString());
			}
			if (response.has("code")) {
				try {
					int code = response.getInt("code");
					// 1103 shows a fixed error toast, 1000 is the only value that starts the
					// countdown, and any other value shows the server's own "msg" text.
					if (code == 1103) {
						ToastUtil.showLongToast(R.string.get_code_err);
					} else if (code == 1000) {
						// Starting the timer here rather than on click keeps the send button
						// usable when the server refuses to send a code.
						timeCount.start();
						textView.setText(getString(R.string.show_text1)
								+ phone.getText().toString()
								+ getString(R.string.show_text2));
						textView.setVisibility(View.VISIBLE);
					}else{
						ToastUtil.showShotToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A reply with no "code" field at all is treated as a timeout and shows that
				// toast.
				ToastUtil.showLongToast(R.string.login_tome_out_toast);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			TopLifeManager.getInstance().closeDialog();
			if (errorResponse.has("status")) {
				try {
					JSONObject status = errorResponse.getJSONObject("status");
					if (status.has("code")
							&& status.getInt("code") == 403) {
						ToastUtil.showLongToast(R.string.login_err_psw);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	// ---------------忘记密码------------------
	JsonHttpResponseHandler pwdHandler = new JsonHttpResponseHandler() {

		// Shared by both forgotten-password flows, so login and transaction password recovery take
		// the same path to RetrieveActivity.
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel result = TopLifeManager.getInstance().getResult(
					response);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.e("忘记密码提交验证码和手机号", response.toString());
			}
			if (result.getResult()) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity1.this,
						RetrieveActivity.class);
				intent.putExtra("phone", phone.getText().toString());
				// Forwards the flow value so RetrieveActivity receives which of the two password
				// flows started it.
				intent.putExtra("type", type);
				startActivity(intent);
			} else {
				ToastUtil.showLongToast(R.string.register_err_toast);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("RegisterActivity1_loginHandler_onFailureJSONObject",
						errorResponse.toString());
			TopLifeManager.getInstance().closeDialog();
			if (errorResponse.has("status")) {
				try {
					JSONObject status = errorResponse.getJSONObject("status");
					if (status.has("code")
							&& status.getInt("code") == 403) {
						ToastUtil.showLongToast(R.string.login_err_psw);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	};

	// ---------------修改手机号码------------------
	JsonHttpResponseHandler phoneHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel result = TopLifeManager.getInstance().getResult(
					response);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.e("修改手机号码提交验证码和手机号", response.toString());
			}
			// A successful phone change ends the current session: the user is sent to
			// LoginActivity and this screen is finished so Back cannot return to it.
			if (result.getResult()) {
				ToastUtil.showShotToast("手机号码修改成功，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(RegisterActivity1.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.showLongToast(R.string.register_err_toast);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("RegisterActivity1_loginHandler_onFailureJSONObject",
						errorResponse.toString());
			TopLifeManager.getInstance().closeDialog();
			if (errorResponse.has("status")) {
				try {
					JSONObject status = errorResponse.getJSONObject("status");
					if (status.has("code")
							&& status.getInt("code") == 403) {
						ToastUtil.showLongToast(R.string.login_err_psw);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	};

	/**
	 * 注册发验证码
	 */
	private JSONObject getRegCode(String aphone) {
		// Each request helper builds its JSON body, hands it to TopLifeManager.request with an
		// endpoint, a label and a handler, and returns the body it built; a JSONException is only
		// printed.
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			TopLifeManager.getInstance().request(this, obj, "User/getCode",
					"获取验证码", codeHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	
	/**
	 * 注册提交验证码
	 */
	private JSONObject submitReg(String aphone, String acode) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			// The submitted code travels under "validation_code" next to the phone number.
			obj.put("validation_code", acode);
			TopLifeManager.getInstance().request(this, obj,
					"User/registerOne", "注册1", regHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
	/**
	 * 忘记密码获取验证码
	 */
	private JSONObject getpwdCode(String aphone) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			// Password recovery asks for its code at "User/passwordRecover", while registration
			// uses "User/getCode".
			TopLifeManager.getInstance().request(this, obj,
					"User/passwordRecover", "获取验证码", codeHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 忘记密码提交验证码
	 */
	private JSONObject submitPwd(String aphone, String acode) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			obj.put("validation_code", acode);
			// Code checks for all flows go to "User/registerOne"; the handler passed here, not the
			// endpoint, decides what follows.
			TopLifeManager.getInstance().request(this, obj,
					"User/registerOne", "修改密码", pwdHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 忘记交易密码获取验证码
	 */
	private JSONObject getJYpwdCode(String aphone) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			TopLifeManager.getInstance().request(this, obj,
					"User/passwordRecover", "获取验证码", codeHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 忘记交易密码提交验证码
	 */
	private JSONObject submitJYpwd(String aphone, String acode) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			obj.put("validation_code", acode);
			// Same endpoint and handler as submitPwd, so transaction-password recovery differs
			// only by the type value forwarded to RetrieveActivity.
			TopLifeManager.getInstance().request(this, obj,
					"User/registerOne", "修改密码", pwdHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	
	/**
	 * 修改手机号发送验证码
	 */
	private JSONObject getPhoneCode(String aphone, String aoldphone) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", aphone);
			// The current number comes from the logged-in user's userInfo user name and is sent as
			// "old_phone" next to the new one.
			obj.put("old_phone", KuWeiApplication.getInstance().userInfo.getUserName());
			TopLifeManager.getInstance().request(this, obj,
					"User/passwordRecover", "获取验证码", codeHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 修改手机号码
	 */
	private JSONObject submitPhone(String aphone, String acode,
			String aoldphone) {
		JSONObject obj = new JSONObject();
		// Closes any open manager dialog before issuing this request; the other helpers leave that
		// to their handlers.
		TopLifeManager.getInstance().closeDialog();
		try {
			obj.put("phone", aphone);
			obj.put("validation_code", acode);
			obj.put("old_phone", aoldphone);
			TopLifeManager.getInstance().request(this, obj,
					"User/registerOne", "修改手机号码", phoneHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	
	@Override
	public void onClick(View v) {
		// Both buttons re-read "type" from the intent before dispatching, so the field's value
		// from initView is not relied on.
		switch (v.getId()) {
		case R.id.r_send:
			if (judgePhone()) {
				type = getIntent().getIntExtra("type", 0);
				switch (type) {
				case TYP_Reg:
					getRegCode(phone.getText().toString().trim());
					break;
				case TYP_ChangePwd:
					getpwdCode(phone.getText().toString().trim());
					break;
				case TYP_changePhone:
					getPhoneCode(phone.getText().toString().trim(),KuWeiApplication.getInstance().userInfo.getUserName());
					break;
				case TYP_ChangeJYPwd:
					getJYpwdCode(phone.getText().toString().trim());
					break;
				default:
					break;
				}
			}
			break;
		case R.id.r_next:
			// The code is checked before the phone, so with both fields invalid only the "enter
			// code" toast appears.
			if (judgeCode() && judgePhone()) {
				type = getIntent().getIntExtra("type", 0);
				switch (type) {
				case TYP_Reg:
					// Registration alone is blocked until the agreement checkbox is ticked; the
					// other flows submit without it.
					if(checkBox.isChecked()){
					submitReg(phone.getText().toString().trim(), code
							.getText().toString().trim());
					}else{
						ToastUtil.showLongToast("请先同意用户隐私协议");
					}
					break;
				case TYP_ChangePwd:
					submitPwd(phone.getText().toString().trim(), code
							.getText().toString().trim());
					break;
				case TYP_changePhone:
					submitPhone(phone.getText().toString().trim(),
							code.getText().toString().trim(),KuWeiApplication.getInstance().userInfo.getUserName());// 获取原手机号，备查;
					break;
				case TYP_ChangeJYPwd:
					submitJYpwd(phone.getText().toString().trim(),
							code.getText().toString().trim());
					break;
				default:
					break;
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Countdown that disables the send-code button while a code is still valid and re-enables it
	 * when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enabling the button and relabelling it lets the user request a new code.
			codeB.setText("重新验证");
			codeB.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, so the button stays locked even if something
			// re-enables it mid-countdown.
			codeB.setClickable(false);
			// Integer division truncates, e.g. 58999 ms left shows "58秒".
			codeB.setText(millisUntilFinished / 1000 + "秒");

		}

	}

	/**
	 * 验证手机号码
	 */
	private boolean judgePhone() {
		// Shows the toast and returns false when PhoneUtil.isMobileNO rejects the trimmed input,
		// e.g. blank or mistyped numbers.
		boolean result = true;
		String phoneStr = phone.getText().toString().trim();
		if (!PhoneUtil.isMobileNO(phoneStr)) {
			ToastUtil.showLongToast("请输入正确的电话号码！");
			result = false;
		}
		return result;
	}

	/**
	 * 验证验证码
	 */
	private boolean judgeCode() {
		// Only emptiness after trimming is checked here; whether the code is correct is left to
		// the server.
		boolean result = true;
		String pwdStr = code.getText().toString().trim();
		if (pwdStr == null || "".equals(pwdStr)) {
			ToastUtil.showLongToast("请输入验证码");
			result = false;
		}
		return result;
	}
	
	/**
	 * Values the caller puts in the intent extra "type"; any other value leaves the title, button
	 * label and both click actions unset.
	 */
	public static final int TYP_Reg = 0x01;//注册
	public static final int TYP_ChangePwd = 0x02;//修改密码
	public static final int TYP_changePhone = 0x03;//修改手机号
	public static final int TYP_ChangeJYPwd = 0x04;//修改交易密码

}
