/*
 * Three callbacks, each handed the LoadItem that was added, stopped or deleted.
 */
package com.eldero.kuwei.listener;

import com.eldero.kuwei.logic.model.LoadItem;

/**
 * 下载队列变化的回调
 */
public interface OnLoadQueueChangeListener {
	void onAddItem(LoadItem loadItem);

	void onStopItem(LoadItem loadItem);

	void onDeleteItem(LoadItem loadItem);
}
