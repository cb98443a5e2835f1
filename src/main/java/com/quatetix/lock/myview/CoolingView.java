/*
 * Draws a falling-flake effect. Each onDraw call tops up and prunes the snows list through
 * getSnows, draws every flake scaled, then moves it by its own speed. startAnimating drives
 * redraws with an endless one-second ValueAnimator whose values are ignored, and stopAnimating
 * cancels it. viewWidth and viewHeight come from onMeasure and must be positive before the first
 * draw, because createSnow picks x with random.nextInt(viewWidth).
 */
package com.quatetix.lock.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quatetix.lock.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CoolingView extends View {

    private int viewWidth;
    private int viewHeight;

    private Random random = new Random();
    private List<Snow> snows = new ArrayList<Snow>();

    private ValueAnimator animator = null;

    public CoolingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoolingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps at least one flake, then adds one more with a one-in-ten chance while five or fewer
     * exist, so the list never exceeds six. Only a nextInt value of 9 passes the test.
     */
    private void getSnows() {
        if (snows.size() <= 0) {
            Snow snow = createSnow();
            snows.add(snow);
        }

        if (random.nextInt(10) > 8 && snows.size() <= 5) {
            Snow snow = createSnow();
            snows.add(snow);
        }

        // Drop flakes that have left the visible area
        Iterator<Snow> iterator = snows.iterator();
        while (iterator.hasNext()) {
            Snow snow = iterator.next();
            // These tests use the unscaled position and bitmap width, so a flake leaving by the
            // left edge is kept until its whole width is past x = 0.
            if (snow.y >= viewHeight || snow.x + snow.bitmap.getWidth() <= 0
                    || snow.x >= viewWidth) {
                // Each flake decodes its own bitmap in createSnow, so that bitmap is recycled as
                // the flake is removed.
                snow.recycleBitmap();
                iterator.remove();
            }
        }
    }

    class Snow {
        public int x;
        public int y;

        public float scale;

        public float dx;
        public float dy;

        public Bitmap bitmap;

        public void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public Snow createSnow() {
        Snow snow = new Snow();
        snow.x = random.nextInt(viewWidth);
        snow.y = 0;

        // dx is between 1 and 3 in magnitude (0 or 1, plus a fraction, plus 1) and gets a random
        // sign; dy below is between 1 and 6 and always points down.
        snow.dx = random.nextInt(2) + random.nextFloat() + 1;
        if (random.nextBoolean()) {
            snow.dx *= -1;
        }
        snow.dy = random.nextInt(5) + random.nextFloat() + 1;

        snow.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_9);
        // Scale is clamped into the range 0.4 to just under 1.
        snow.scale = random.nextFloat();
        if (snow.scale <= 0.4f) {
            snow.scale = 0.4f;
        }
        // Starting one bitmap height above the top makes the flake slide into view.
        snow.y -= snow.bitmap.getHeight();
        return snow;
    }

    public void startAnimating() {
        // Used only as a frame clock: each update posts an invalidate, which leads to onDraw.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        animator.start();
    }

    public void stopAnimating() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getSnows();

        for (Snow snow : snows) {
            canvas.save();
            // Scaled about the flake's own corner, so it is drawn smaller at (x, y).
            canvas.scale(snow.scale, snow.scale, snow.x, snow.y);
            canvas.drawBitmap(snow.bitmap, snow.x, snow.y, null);
            // x and y are ints, so the compound add truncates: x = 10 with dx = 1.7 gives 11, and
            // with dx = -1.7 gives 8.
            snow.x += snow.dx;
            snow.y += snow.dy;
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure mode is ignored, and the spec size is taken as the view's size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

}
