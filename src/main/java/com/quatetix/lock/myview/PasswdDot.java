/*
 * Collects digits in code and draws one dot per position, filled or outlined, and on the fourth
 * digit calls onInputCompleted synchronously. Whether the code was right is inferred afterwards
 * from the hosting activity: if it is finishing, input stops; otherwise onCheckFailed, the
 * ForbiddenView attempt and a reset follow. The listener must therefore finish the activity inside
 * onInputCompleted for a correct code.
 */
package com.quatetix.lock.myview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * The four dots of the number lock. The fourth digit hands the code to the listener; a code that did not
 * let the user in (the screen is not closing) counts as a wrong try and is cleared.
 */
public class PasswdDot extends View {
    /**
     * Digits per code, also the number of dots drawn and the input limit.
     */
    static final int LENGTH = 4;

    /**
     * Optional; when set, it is told of each wrong code.
     */
    public ForbiddenView forbiddenView;
    private ICheckListener listener;
    private final StringBuilder code = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface ICheckListener {
        void onInputCompleted(String pw);

        void onCheckFailed();
    }

    public PasswdDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setCheckListener(ICheckListener listener) {
        this.listener = listener;
    }

    public void reset() {
        code.setLength(0);
        invalidate();
    }

    public void deleteLast() {
        if (code.length() > 0) {
            code.setLength(code.length() - 1);
            invalidate();
        }
    }

    public void setNumber(char digit) {
        // Digits past the fourth are ignored until a reset empties the buffer.
        if (code.length() >= LENGTH) {
            return;
        }
        code.append(digit);
        invalidate();
        if (code.length() == LENGTH && listener != null) {
            listener.onInputCompleted(code.toString());
            Activity activity = findActivity();
            // No activity found counts as a wrong code, as when the view is not attached.
            if (activity == null || !activity.isFinishing()) {
                listener.onCheckFailed();
                if (forbiddenView != null) {
                    forbiddenView.onAttempt();
                }
                reset();
            }
        }
    }

    /** The activity showing this lock; the layout may come from a theme's context, its container does not. */
    private Activity findActivity() {
        // Starts at the parent rather than this view and walks up the view tree, unwrapping each
        // context through its ContextWrapper layers until an Activity appears.
        for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
            Context c = ((View) p).getContext();
            while (c instanceof ContextWrapper) {
                if (c instanceof Activity) {
                    return (Activity) c;
                }
                c = ((ContextWrapper) c).getBaseContext();
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 400 gives a step of 100; with a height of 80 the radius is min(100, 80) / 4 =
        // 20, and the dots centre at 50, 150, 250 and 350.
        float step = getWidth() / (float) LENGTH;
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < LENGTH; i++) {
            // Entered digits are filled dots, the remaining positions outlines.
            paint.setStyle(i < code.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, paint);
        }
    }
}
