/*
 * Subclass of loopj's RequestParams whose constructors pass straight to the parent, so app code
 * can use it from this package.
 */
package com.eldero.kuwei.util.http.model;

/**
 * loopj 的 RequestParams
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		super(key, value);
	}

	/**
	 * The arguments alternate key and value.
	 */
	public RequestParams(Object... keysAndValues) {
		super(keysAndValues);
	}
}
