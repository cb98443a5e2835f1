/*
 * Draws one white anti-aliased rectangle tilted 5 degrees counter-clockwise. Its corners and its
 * pivot come from dimension resources, so it ignores the view's own bounds.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quatetix.lock.R;

public class CustomView extends View {	
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		canvas.translate(0, 0);
		// The negative angle rotates counter-clockwise about the resource-defined pivot, and the
		// rectangle drawn after it tilts with it.
		canvas.rotate(-5, this.getResources().getDimensionPixelSize(R.dimen.dp_152), this.getResources().getDimensionPixelSize(R.dimen.d100));
		Rect rect = new Rect(this.getResources().getDimensionPixelSize(R.dimen.d12), this.getResources().getDimensionPixelSize(R.dimen.d12),
				this.getResources().getDimensionPixelSize(R.dimen.d292), this.getResources().getDimensionPixelSize(R.dimen.d188));
		canvas.drawRect(rect, p);
	}
}
