/*
 * Extends the loopj AsyncHttpClient so each request's RequestHandle is remembered under the
 * response handler that receives it, letting removeRequest cancel a request given only that
 * handler. The map holds handlers weakly, so a handler no longer referenced elsewhere drops its
 * entry.
 */
package com.eldero.kuwei.util.http.model;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * loopj 的 AsyncHttpClient, 另可按回调取消单个请求
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
	/**
	 * Keyed by handler: sending twice with one handler keeps only the latest handle, so only that
	 * request can then be cancelled.
	 */
	private final Map<ResponseHandlerInterface, RequestHandle> handles = new WeakHashMap<ResponseHandlerInterface, RequestHandle>();

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		// The handle is stored once super has queued the request; every send path of the parent
		// that reaches sendRequest is recorded here.
		RequestHandle handle = super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		synchronized (handles) {
			handles.put(responseHandler, handle);
		}
		return handle;
	}

	/**
	 * 取消这个回调所属的请求
	 */
	public void removeRequest(Context context, boolean mayInterruptIfRunning, ResponseHandlerInterface responseHandler) {
		RequestHandle handle;
		synchronized (handles) {
			// remove, not get, so a second call for the same handler finds nothing and does
			// nothing.
			handle = handles.remove(responseHandler);
		}
		if (handle != null) {
			handle.cancel(mayInterruptIfRunning);
		}
	}
}
