/*
 * Setters for the pull, release, refreshing and last-updated texts that a pull-to-refresh header
 * or footer shows.
 */
package com.eldero.kuwei.view.fresh;

/**
 * 下拉/上拉提示文字
 */
public interface ILoadingLayout
{
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
