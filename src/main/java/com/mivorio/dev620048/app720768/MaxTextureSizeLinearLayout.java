/*
 * Records the maximum bitmap width and height reported by a hardware-accelerated canvas on API 14
 * and later into TextureLimits' static fields. It then stops drawing itself, so the measuring
 * happens only on the first draw pass.
 */
package com.mivorio.dev620048.app720768;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// A LinearLayout skips onDraw by default; turning this off makes the first draw call it.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (canvas.isHardwareAccelerated())
			{
				TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
			}
		}
		// Drawing is turned off again after the first pass, even a software one. The limits
		// therefore keep whatever that pass recorded, and nothing if it was not accelerated.
		setWillNotDraw(true);
	}
}
