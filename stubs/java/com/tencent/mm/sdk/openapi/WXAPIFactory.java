package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (payment service, not served here). Nothing is sent anywhere:
 * sendReq only records the request for a test to read and answers false, so a payment stays unpaid.
 */
public class WXAPIFactory
{
	/** The last request given to sendReq. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new IWXAPI()
		{
			public boolean registerApp(String appId)
			{
				// True for any non-null id, with no WeChat app involved.
				return appId != null;
			}

			public boolean sendReq(BaseReq req)
			{
				lastReq = req;
				return false;
			}
		};
	}
}
