/*
 * Describes one download (its URL, target file name and request pairs) and owns the handler that
 * receives the response. On success the handler writes the body into the MP4 folder unless it was
 * interrupted. On both outcomes it hands the item back to DownLoadManager through removeEndItem,
 * and the failure path also calls onStopItem.
 */
package com.eldero.kuwei.logic.model;

import com.eldero.kuwei.logic.DownLoadManager;
import com.eldero.kuwei.util.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 下载项: 地址, 保存的文件名, 请求参数
 */
public class LoadItem {
	private String url;
	private String fileName;
	private ArrayList<String[]> sendData;
	private DownLoadHandler downLoadHandler = new DownLoadHandler();

	public LoadItem(String url, String fileName, ArrayList<String[]> sendData) {
		this.url = url;
		this.fileName = fileName;
		this.sendData = sendData;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public ArrayList<String[]> getSendData() {
		return sendData;
	}

	public DownLoadHandler getDownLoadHandler() {
		return downLoadHandler;
	}

	/**
	 * 把下载内容写到视频目录下的文件
	 */
	public class DownLoadHandler extends AsyncHttpResponseHandler {
		/**
		 * Set through setInterrupt. When true, a finished download is dropped without being
		 * written, but the item is still removed.
		 */
		private boolean interrupt;

		public void setInterrupt(boolean interrupt) {
			this.interrupt = interrupt;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			String name = fileName;
			if (name.startsWith("{'[")) {
				// A name like {'[abc]'}clip.mp4 keeps only clip.mp4, the text after the last ]'}
				// mark.
				name = name.substring(name.lastIndexOf("]'}") + 3);
			}
			if (!interrupt) {
				File file = new File(Util.getMP4Dir() + name);
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(body);
					out.close();
				} catch (IOException e) {
					// A failed write is only printed, and the item is still removed as on a normal
					// finish.
					e.printStackTrace();
				}
			}
			DownLoadManager.getInstance().removeEndItem(LoadItem.this);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			DownLoadManager.getInstance().removeEndItem(LoadItem.this);
			DownLoadManager.getInstance().onStopItem(LoadItem.this);
		}
	}
}
