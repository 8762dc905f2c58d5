package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's record of a platform's signed-in account (see ShareSDK).
 */
public class PlatformDb
{
	String token = "";
	String userId = "";

	public String getToken()
	{
		return token;
	}

	public String getUserId()
	{
		return userId;
	}
}
