package com.eldero.kuwei.util.http.model;

/**
 * loopj 的 JsonHttpResponseHandler
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
