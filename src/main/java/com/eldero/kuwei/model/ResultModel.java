/*
 * getResult is true only for code 1000; any other code, including 0 when the code is absent, means
 * failure.
 */
package com.eldero.kuwei.model;

/**
 * 接口返回状态 {code, msg}
 */
public class ResultModel {
	public int code;
	public String msg;

	public boolean getResult() {
		return code == 1000;
	}
}
