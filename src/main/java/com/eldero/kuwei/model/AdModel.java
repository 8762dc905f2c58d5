/*
 * Plain data holder: two public string fields, img and url, without logic.
 */
package com.eldero.kuwei.model;

/**
 * 广告
 */
public class AdModel {
	public String img;
	public String url;
}
