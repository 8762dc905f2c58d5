/*
 * Shared constants: the system value sent with every request and the video and image directories,
 * where the in-app directories stay null until KuWeiApplication.onCreate fills them.
 */
package com.eldero.kuwei;

/**
 * 常量
 */
public class Constant {
	/** 每个请求的 system 参数 */
	public static final String sendParam = "android";
	/** SD 卡上的视频和图片目录 (接在 SD_PATH 后) */
	public static final String MP4_PATH = "/kuwei/mp4/";
	public static final String IMG_PATH = "/kuwei/img/";
	/** 没有 SD 卡时应用内的视频和图片目录, 由 KuWeiApplication 启动时设置 */
	public static String MP4_APP_PATH;
	public static String IMG_APP_PATH;
}
