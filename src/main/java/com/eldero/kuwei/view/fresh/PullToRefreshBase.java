/*
 * A vertical LinearLayout that stacks a hidden header label, a content view made by the subclass
 * and a hidden footer label, and runs pull-to-refresh from dispatchTouchEvent. A drag past the
 * touch slop starting with the content at its top (down) or end (up), as the subclass reports,
 * takes the gesture from the content and shows the pull or release text. Releasing past the
 * threshold sets refreshing, shows the refreshing text and calls the listener. The caller must
 * then call onRefreshComplete to hide the labels and allow the next pull.
 */
package com.eldero.kuwei.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的容器: 顶部提示, 内容 view, 底部提示. 在内容顶端下拉 (或末端上拉) 超过
 * 阈值后松开, 显示刷新中提示并回调 OnRefreshListener2, 直到 onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public interface OnRefreshListener2<V extends View>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * NONE means the gesture is undecided, START and END that it is pulling at the top or the end,
	 * and NO_PULL that the rest of the gesture belongs to the content.
	 */
	private static final int NONE = 0, START = 1, END = 2, NO_PULL = 3;
	private final T refreshableView;
	private final Labels header, footer;
	private final int touchSlop, threshold;
	private OnRefreshListener2<T> listener;
	private float startY;
	private int mode = NONE;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is 60 dp in pixels, e.g. 120 px at density 2.0.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new Labels(context);
		// createRefreshableView runs inside this constructor, before the subclass's own field
		// initializers, so it must not rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		footer = new Labels(context);
		addView(header.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content all the space the two labels leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView()
	{
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener)
	{
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy()
	{
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * The proxy writes into the shared Labels, so a new text appears at the next show, not on a
	 * label already visible.
	 */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd)
	{
		return new ILoadingLayout()
		{
			public void setLastUpdatedLabel(CharSequence label)
			{
				if (includeStart)
					header.updated = label;
				if (includeEnd)
					footer.updated = label;
			}

			public void setPullLabel(CharSequence label)
			{
				if (includeStart)
					header.pull = label;
				if (includeEnd)
					footer.pull = label;
			}

			public void setRefreshingLabel(CharSequence label)
			{
				if (includeStart)
					header.refreshing = label;
				if (includeEnd)
					footer.refreshing = label;
			}

			public void setReleaseLabel(CharSequence label)
			{
				if (includeStart)
					header.release = label;
				if (includeEnd)
					footer.release = label;
			}
		};
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	/** Ends the refresh: hides both labels. */
	public void onRefreshComplete()
	{
		// Also called after a pull that ends short of the threshold or is cancelled; with no
		// refresh running it just hides the labels.
		refreshing = false;
		header.view.setVisibility(GONE);
		footer.view.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// dy is measured from the last ACTION_DOWN; on the down itself it is computed but not
		// used.
		float dy = ev.getY() - startY;
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				// A touch that begins during a refresh never pulls, so one refresh cannot start
				// another before onRefreshComplete.
				mode = refreshing ? NO_PULL : NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// The direction is decided once per gesture, at the first move beyond the slop;
				// with a slop of 16 px a 10 px move leaves mode NONE and the content keeps the
				// events.
				if (mode == NONE && Math.abs(dy) > touchSlop)
				{
					// Down with the content at its top gives START, up with the content at its end
					// gives END, anything else NO_PULL for the rest of the gesture.
					mode = dy > 0 && isReadyForPullStart() ? START : dy < 0 && isReadyForPullEnd() ? END : NO_PULL;
					if (mode != NO_PULL)
					{
						// the content view loses the gesture
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						// Sent through super so the content, which has had this gesture's earlier
						// events, drops it; recycle frees the copy.
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (mode == START || mode == END)
				{
					Labels labels = mode == START ? header : footer;
					// Compares the distance in the pull direction with the threshold: with 120 px,
					// dy 150 shows the release text and dy 80 the pull text, and dragging back
					// switches it again.
					boolean past = (mode == START ? dy : -dy) > threshold;
					labels.show(past ? labels.release : labels.pull);
					// Consumed here, so the content sees no more moves of this gesture.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mode == START || mode == END)
				{
					boolean start = mode == START;
					mode = NONE;
					// Only a real ACTION_UP past the threshold refreshes; a cancel or a short
					// release hides the labels.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && (start ? dy : -dy) > threshold)
					{
						// Set before the listener runs, so isRefreshing() is already true inside
						// the callback.
						refreshing = true;
						(start ? header : footer).show(start ? header.refreshing : footer.refreshing);
						if (listener != null)
						{
							if (start)
								listener.onPullDownToRefresh(this);
							else
								listener.onPullUpToRefresh(this);
						}
					} else
					{
						onRefreshComplete();
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One label view with its four texts; updated, when set, is added as a second line to whatever
	 * is shown.
	 */
	private static class Labels
	{
		final TextView view;
		CharSequence pull = "", release = "", refreshing = "", updated;

		Labels(Context context)
		{
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			// Padding is in pixels, not dp.
			view.setPadding(0, 20, 0, 20);
			view.setVisibility(GONE);
		}

		void show(CharSequence label)
		{
			// Label "Release" with updated "X" shows "Release", a line break, then "X".
			view.setText(updated == null ? label : label + "\n" + updated);
			view.setVisibility(VISIBLE);
		}
	}
}
