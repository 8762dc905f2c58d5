/*
 * An ImageView that clips everything it draws, background included, to the largest circle centred
 * in its bounds.
 */
package com.eldero.kuwei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView (头像), 背景也裁成圆形
 */
public class RoundImageView extends ImageView
{
	private final Path circle = new Path();

	public RoundImageView(Context context)
	{
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Clipping in draw rather than onDraw brings the background into the circle, since View.draw
	 * paints the background before it calls onDraw.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50, 30).
		float w = getWidth(), h = getHeight();
		// Rebuilt on every draw so a size change is picked up; the field only saves an allocation.
		circle.reset();
		circle.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip from affecting whatever the canvas draws next.
		canvas.save();
		canvas.clipPath(circle);
		super.draw(canvas);
		canvas.restore();
	}
}
