/*
 * A pull-to-refresh wrapper around a GridView built from the same layout attributes, whose top and
 * end checks look at the grid's first and last visible children; setAdapter and
 * setOnItemClickListener pass through to the inner grid.
 */
package com.eldero.kuwei.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新的 GridView; 布局里给它的 GridView 属性 (numColumns 等) 交给内部的 GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView>
{
	public PullToRefreshGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs)
	{
		// Passing attrs hands layout attributes such as numColumns to the inner grid.
		GridView grid = new GridView(context, attrs);
		// Id, padding and background are cleared so these attributes apply only to the wrapper and
		// not a second time inside it, and the id stays on one view.
		grid.setId(View.NO_ID);
		grid.setPadding(0, 0, 0, 0);
		grid.setBackground(null);
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		GridView grid = getRefreshableView();
		// An empty grid counts as ready; otherwise the first item must be on screen with its top
		// at or below the top padding.
		return grid.getChildCount() == 0
				|| grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		GridView grid = getRefreshableView();
		int count = grid.getChildCount();
		// Ready when the adapter's last item is on screen and its child ends within the padding; a
		// grid 800 px high with no bottom padding and a last child ending at 800 gives true.
		return count == 0 || grid.getLastVisiblePosition() >= grid.getCount() - 1
				&& grid.getChildAt(count - 1).getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter)
	{
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		getRefreshableView().setOnItemClickListener(listener);
	}
}
