/*
 * Shows the app's usage agreement in a WebView loaded from a fixed address. A custom client keeps
 * links clicked inside the page in the same WebView, and the title's back button finishes the
 * screen.
 */
package com.eldero.kuwei.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;

/**
 * 
 * @Description: app使用用户协议
 *
 */
public class UserAgreementActivity extends BaseActivity{
	private WebView webview ;
	 
	@Override
	protected void initView() {
		addContent(R.layout.activity_about);
		initTitleView();
		
		webview= (WebView)findViewById(R.id.wvabout);
		webview.loadUrl("http://agreement.example/phpcms/templates/default/TopLifeApp/UseAgreement.html");
		// The client is set after loadUrl starts, and it governs link navigations from the page.
		webview.setWebViewClient(new HelloWebViewClient ()); 
	}
	
	 // 页面内的链接继续在本WebView中打开
	 private class HelloWebViewClient extends WebViewClient {
	        @Override 
	        public boolean shouldOverrideUrlLoading(WebView view, 
	                                                String url) {
	            // Loading the url here and returning true means the WebView itself handles the
	            // link, so the page does not leave this screen.
	            view.loadUrl(url);  
	            return true; 
	        } 
	    } 
	

	@Override
	protected void initData(){}
	
	public void initTitleView(){
		setTitleText("用户使用协议");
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
}
