/*
 * Keeps an in-memory queue of active downloads keyed by URL, and starts each one as a POST through
 * one shared AsyncHttpClient whose response goes to the item's own DownLoadHandler. Every queue
 * change (add, remove) is passed on to one registered OnLoadQueueChangeListener. The manager also
 * implements that interface itself, so its onAddItem/onDeleteItem calls both serve internal
 * notification and forward outward. It also measures and wipes the MP4 and image folders, choosing
 * the SD-card root or the app path from sdCardIsExist.
 */
package com.eldero.kuwei.logic;

import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.listener.OnLoadQueueChangeListener;
import com.eldero.kuwei.logic.model.LoadItem;
import com.eldero.kuwei.util.FileHelper;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.Util;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DownLoadManager implements OnLoadQueueChangeListener
{
    private final static String TAG = "DownLoadManager";
    /**
     * Checked first in downLoad: once the queue holds 100 entries, any new request is refused with
     * a toast and nothing is sent.
     */
    public static final int MAX_DOWNLOADING_COUNT = 100;
    /** 下载单例 */
    private static DownLoadManager instance;
    /** 网络接口单例 */
    private static AsyncHttpClient client;
    /** 下載列表 */
    private HashMap<String, LoadItem> downloadQueue = new HashMap<String, LoadItem>();
    /** 下载监听器 */
    private OnLoadQueueChangeListener loadQueueChangeListener;

    /**
     * 绑定过程监听回调
     * 
     * @param loadQueueChangeListener
     */
    public void setOnLoadQueueChangeListener(
            OnLoadQueueChangeListener loadQueueChangeListener)
    {
        // Only one listener is held; setting a new one replaces the old, and null turns forwarding
        // off.
        this.loadQueueChangeListener = loadQueueChangeListener;
    }

    /*单例*/
    private DownLoadManager()
    {
    }

    /**
     * 下载单例
     * @return
     */
    public static DownLoadManager getInstance()
    {
        // The first call creates both the instance and the static client together. Every download
        // therefore shares one client, which is why cancelRequests in clearAllDownloadS reaches
        // all of them.
        if (instance == null)
        {
            instance = new DownLoadManager();
            client = new AsyncHttpClient();
        }
        return instance;
    }

    /**
     * 创建下载
     * @param item 下载项
     */
    public void downLoad(LoadItem item)
    {
        // The capacity check runs before the duplicate check. At the cap, even a URL already
        // queued gets the "max" toast rather than the "already downloading" one.
        if (downloadQueue.size() >= MAX_DOWNLOADING_COUNT)
        {
            ToastUtil.showShotToast(R.string.downloading_max);
            return;
        }
        // The URL is the map key, so a second item with the same URL is rejected instead of
        // overwriting the queued entry and its handler.
        if (downloadQueue.containsKey(item.getUrl()))
        {
            ToastUtil.showShotToast(R.string.downloading_file);
            return;
        }
        String fileName = item.getFileName();
        // Strips a leading marker block. For "{'[x]'}clip.mp4", the text up to and including the
        // last "]'}" is cut off, leaving "clip.mp4".
        if (fileName.startsWith("{'["))
        {
            fileName = fileName.substring(fileName.lastIndexOf("]'}") + 3);
        }
        // Removes any earlier file with the target name in the MP4 directory before the new
        // request is queued.
        FileHelper.deleteFile(Util.getMP4Dir() + fileName);
        JSONObject data = new JSONObject();
        JSONObject sendData = new JSONObject();
        try
        {
            ArrayList<String[]> datas = item.getSendData();
            if (null == datas || datas.size() == 0)
            {
                Log.e(TAG, "sendData is null");
            }
            else
            {
                // 循环取出参数名与参数值
                for (int i = 0; i < datas.size(); i++)
                {
                    // Each entry is read as a name/value pair; only elements 0 and 1 are used.
                    String[] temp = datas.get(i);
                    data.put(temp[0], temp[1]);
                }
            }
            // Builds the body {"time": seconds, "system": Constant.sendParam, "data": {...}}. If
            // building throws, the trace is printed and the request still goes out with whatever
            // was filled in.
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            sendData.put("data", data);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        LoadItem.DownLoadHandler downLoadHandler = item.getDownLoadHandler();
        // The entry is stored and announced before the POST starts, so listeners see it while the
        // request is in flight.
        downloadQueue.put(item.getUrl(), item);
        onAddItem(item);
        client.post(KuWeiApplication.getInstance().getApplicationContext(),
                item.getUrl(),
                new RequestParams("data", sendData.toString()),
                downLoadHandler);
    }

    /**
     * 清空下载列表
     */
    public void clearAllDownloadS()
    {
        // Flags every queued handler as interrupted first, then cancels all requests tied to the
        // application context, then empties the map. The listener gets no onDeleteItem for these
        // entries.
        HashMap<String, LoadItem> tempQueue = new HashMap<String, LoadItem>(downloadQueue);
        Iterator<Map.Entry<String, LoadItem>> iter = tempQueue.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, LoadItem> entry = iter.next();
            LoadItem item = entry.getValue();
            LoadItem.DownLoadHandler downLoadHandler = item.getDownLoadHandler();
            downLoadHandler.setInterrupt(true);
        }
        
        client.cancelRequests(KuWeiApplication.getInstance()
                .getApplicationContext(), true);
        downloadQueue.clear();
    }

    /**
     * 移除下載
     * @param loadItem 下載項
     */
    public void removeDownload(LoadItem loadItem)
    {
        // Acts only on items still queued. The handler is flagged, its request removed, the entry
        // dropped, and onDeleteItem sent, in that order.
        if (loadItem != null && downloadQueue.containsKey(loadItem.getUrl()))
        {
            LoadItem.DownLoadHandler downLoadHandler = loadItem.getDownLoadHandler();
            downLoadHandler.setInterrupt(true);
            client.removeRequest(KuWeiApplication.getInstance()
                    .getApplicationContext(),
                    true,
                    downLoadHandler);
            downloadQueue.remove(loadItem.getUrl());
            onDeleteItem(loadItem);
        }
    }

    /**
     * 移除下載完成项
     * @param loadItem
     */
    public void removeEndItem(LoadItem loadItem)
    {
        if (loadItem != null)
        {
            // Drops the entry without interrupting the handler or notifying the listener.
            downloadQueue.remove(loadItem.getUrl());
        }
    }

    /**
     * 返回所有下載队列
     * @return 下載列表
     */
    public ArrayList<LoadItem> getDownloadList()
    {
        // Returns a snapshot copy; the order follows HashMap iteration, not the order items were
        // added.
        ArrayList<LoadItem> downloadList = new ArrayList<LoadItem>(downloadQueue.values());
        return downloadList;
    }

    /**
     * 清除所有文件
     */
    public void clearFile()
    {
        // Deletes the contents of both the MP4 and image folders under whichever root is active.
        if (KuWeiApplication.getInstance().sdCardIsExist)
        {
            FileHelper.delAllFile(KuWeiApplication.getInstance().SD_PATH + Constant.MP4_PATH);

            FileHelper.delAllFile(KuWeiApplication.getInstance().SD_PATH + Constant.IMG_PATH);
        }
        else
        {
            FileHelper.delAllFile(Constant.MP4_APP_PATH);
            FileHelper.delAllFile(Constant.IMG_APP_PATH);
        }

    }

    public long getFilesSize()
    {
        // Returns the total size of the image and MP4 folders. The sum is assigned only after both
        // sizes are read, so if either getDirSize throws, the result stays 0.
        long temp_size = 0;
        if (KuWeiApplication.getInstance().sdCardIsExist)
        {
            try
            {
                long img_size = FileHelper.getDirSize(new File(KuWeiApplication.getInstance().SD_PATH + Constant.IMG_PATH));
                temp_size =img_size+FileHelper.getDirSize(new File(KuWeiApplication.getInstance().SD_PATH + Constant.MP4_PATH));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                long img_size = FileHelper.getDirSize(new File(Constant.IMG_APP_PATH));
                temp_size = img_size+FileHelper.getDirSize(new File(Constant.MP4_APP_PATH));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return temp_size;
    }

    /**
     * Forwards to the registered listener if one is set; otherwise the event is dropped.
     */
    @Override
    public void onAddItem(LoadItem loadItem)
    {
        if (loadQueueChangeListener != null)
        {
            loadQueueChangeListener.onAddItem(loadItem);
        }
    }

    /**
     * Forwards a stop event to the registered listener if one is set.
     */
    @Override
    public void onStopItem(LoadItem loadItem)
    {
        if (loadQueueChangeListener != null)
        {
            loadQueueChangeListener.onStopItem(loadItem);
        }
    }

    /**
     * Forwards a delete event to the registered listener if one is set.
     */
    @Override
    public void onDeleteItem(LoadItem loadItem)
    {
        if (loadQueueChangeListener != null)
        {
            loadQueueChangeListener.onDeleteItem(loadItem);
        }
    }

}
