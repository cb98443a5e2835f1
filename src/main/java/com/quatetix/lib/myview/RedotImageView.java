package com.quatetix.lib.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatetix.api.lib.Utils;

/**
 * An ImageView that draws a red dot at its top-right corner.
 */
public class RedotImageView extends ImageView {
    /**
     * Static, so all instances share the radius computed by whichever one was created last.
     */
    public static int dotRadius;
    Paint paint = new Paint();
    boolean visible = true;

    public RedotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDot(context);
    }

    private void initDot(Context context) {
        dotRadius = Utils.dpToPx(context, 3);
        paint.setARGB(255, 255, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;

        // Centre at x = width - paddingRight and y = radius + paddingTop: the circle touches the
        // top padding line and half of it extends past the right padding.
        canvas.drawCircle(getWidth() - getPaddingRight(), dotRadius + getPaddingTop(), dotRadius, paint);
    }

}
