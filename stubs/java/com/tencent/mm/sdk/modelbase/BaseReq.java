package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's base request (see com.tencent.mm.sdk.openapi.WXAPIFactory).
 */
public abstract class BaseReq
{
	public String transaction;
}
