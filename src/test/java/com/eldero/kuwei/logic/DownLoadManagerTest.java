/*
 * Tests DownLoadManager's queue and file writes with the stub server. download queues the same ad
 * URL twice, with the second refused, then waits until the file is in the MP4 folder and the queue
 * is empty. The manager is a singleton whose queue outlives each test, so every test starts by
 * clearing it.
 */
package com.eldero.kuwei.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.logic.model.LoadItem;
import com.eldero.kuwei.util.Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

public class DownLoadManagerTest extends ManagerTest {
	DownLoadManager m = DownLoadManager.getInstance();

	@Before
	public void emptyQueue() {
		m.clearAllDownloadS();
	}

	/** Downloads the ad image 26 (asking twice: the second is refused) and waits until it is written. */
	File download() {
		m.downLoad(new LoadItem("http://www.shop.example/img/ad26.png", "ad.png", null));
		// The same URL under another name is refused while the first is queued, so only ad.png is
		// written.
		m.downLoad(new LoadItem("http://www.shop.example/img/ad26.png", "again.png", null));
		File f = new File(Util.getMP4Dir() + "ad.png");
		// Waiting for both the file and an empty queue ensures the download has finished before
		// the bytes are compared.
		waitFor(() -> f.exists() && m.getDownloadList().isEmpty());
		return f;
	}

	@Test
	public void downloadWritesToTheMp4FolderOnceAtATime() throws Exception {
		File f = download();
		assertEquals(act.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(ShopServer.store().files.get("/img/ad26.png"), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void removeDownloadTakesTheItemOut() {
		LoadItem item = new LoadItem("http://www.shop.example/img/ad27.png", "ad27.png", null);
		m.downLoad(item);
		m.removeDownload(item);
		assertTrue(m.getDownloadList().isEmpty());
	}

	@Test
	public void atMost100DownloadsThenClearAllDownloadS() {
		// a host that the hosts file doesn't name: the 100 requests fail at once and leave the server and the
		// client's connections free for the other tests
		for (int i = 0; i < 100; i++) {
			m.downLoad(new LoadItem("http://nowhere.example/max" + i + ".png", "max" + i + ".png", null));
		}
		m.downLoad(new LoadItem("http://www.shop.example/img/ad28.png", "ad28.png", null));
		// The 101st request is turned down with the max message, and the queue stays at 100.
		assertEquals(act.getString(R.string.downloading_max), ShadowToast.getTextOfLatestToast());
		assertEquals(100, m.getDownloadList().size());
		m.clearAllDownloadS();
		assertTrue(m.getDownloadList().isEmpty());
	}

	@Test
	public void getFilesSizeCountsTheMp4AndImageFoldersAndClearFileEmptiesThem() throws Exception {
		long mp4 = download().length();
		File img = new File(KuWeiApplication.getInstance().getImagePath() + "a.png");
		Files.write(img.toPath(), new byte[10]);
		// The size is the sum of both folders: the downloaded file plus the 10 bytes written in
		// the image folder.
		assertEquals(mp4 + 10, m.getFilesSize());
		m.clearFile();
		assertEquals(0, m.getFilesSize());
	}
}
