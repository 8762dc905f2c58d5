/*
 * Shows the user agreement in a WebView loaded from a fixed address, using a client that keeps
 * clicked links in the same view. It also has a request path: getURL posts user_id and type 1 to
 * "UserInfo/getHtml" through manager. On a successful result, handler parses a UrlModel from the
 * response and loads its filepath into the same WebView. manager comes from initData and must be
 * set before getURL runs.
 */
package com.eldero.kuwei.activity.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.model.UrlModel;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议
 */
public class UserSecretActivity extends BaseActivity{
	private WebView webview ;
	/**
	 * Holds the last UrlModel parsed from a successful getHtml response. Its filepath is what the
	 * WebView loads next.
	 */
	UrlModel urlmodel;
	TopLifeManager manager;
	
	@Override
	protected void initView() {
		addContent(R.layout.activity_about);
		initTitleView();
		webview= (WebView)findViewById(R.id.wvabout);
		webview.loadUrl("http://app.example/web/download/agreement.html");
		webview.setWebViewClient(new HelloWebViewClient ());


	}
	
	 // 页面内的链接继续在本WebView中打开
	 private class HelloWebViewClient extends WebViewClient {
	        @Override 
	        public boolean shouldOverrideUrlLoading(WebView view, 
	                                                String url) {
	            view.loadUrl(url);  
	            return true; 
	        } 
	    } 
	

	@Override
	protected void initData(){
		// 获取TopLifeManager实例
		manager=TopLifeManager.getInstance();
	}
	
	public void initTitleView(){
		setTitleText("用户协议");
	 	setTitleLeftButton("",R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
	}
	@Override
	protected void saveTemp(Bundle savedInstanceState) {
		
	}
	@Override
	protected void resumeTemp(Bundle savedInstanceState) {		
	}
	
	JsonHttpResponseHandler handler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// 关闭进度提示对话框
			manager.closeDialog();
			//判断返回结果是否成功
			ResultModel result=manager.getResult(response);
			if(KuWeiApplication.getInstance().isShowLog())
				Log.i("用户协议",response.toString());
			// Success shows a toast and swaps the page for the returned filepath. Otherwise the
			// server's msg is shown as the toast text.
			if (result.getResult()==true) {
				ToastUtil.showShotToast("成功");
				
				urlmodel=manager.parseUrl(response);
				webview.loadUrl(urlmodel.filepath);
				// The link-keeping client is set again after each new load. This does not change
				// behaviour, because the same kind of client is already installed.
				webview.setWebViewClient(new HelloWebViewClient ()); 
			}else ToastUtil.showShotToast(result.msg);	
		}
		// The string, JSONObject and JSONArray failure overloads only close the dialog and show
		// nothing. Only the throwable-only overload below shows the timeout toast.
		@Override
		public void onFailure(Throwable error, String content) {
			// 关闭进度提示对话框
			manager.closeDialog();
		};
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// 关闭进度提示对话框
			manager.closeDialog();
		}

		public void onFailure(Throwable e,
				JSONArray errorResponse) {
			// 关闭进度提示对话框
			manager.closeDialog();
		}
		
		@Override
		public void onFailure(Throwable error) {
			ToastUtil.showLongToast("网络连接超时");
			// 关闭进度提示对话框
			manager.closeDialog();
		}
			};
//			获取URL
			private JSONObject getURL() {
				JSONObject jsonObject = new JSONObject();
				try {
					// user_id comes from the application's shared userInfo, and type is fixed at
					// 1. The returned object is the body that was sent, and it is still returned
					// when a put fails.
					jsonObject.put("user_id",
							KuWeiApplication.getInstance().userInfo.getUserId());
					jsonObject.put("type", 1);
					manager.request(this, jsonObject, "UserInfo/getHtml",
							"用户协议", handler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject;
			}
}
