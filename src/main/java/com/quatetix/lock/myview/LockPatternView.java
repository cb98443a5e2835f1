/*
 * Draws a 3x3 grid of circles and turns touch gestures into an ordered list of selected cells,
 * which it reports to an OnPatternListener. onTouchEvent sends touches to handleActionDown,
 * handleActionMove and handleActionUp. These call selectCellAt to map a point to a Cell, append it
 * to pattern and mark it in cellHit. onDraw reads pattern and cellHit to draw the connecting line
 * and each circle's drawables. DisplayMode decides how hit cells look, and Animate replays the
 * stored pattern over time by rebuilding cellHit on each frame. Cells are shared instances from
 * Cell.of, and the pattern and flags are kept across state saves through SavedState.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.Application;
import com.quatetix.lock.R;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    private final Paint bitmapPaint = new Paint();
    /**
     * Stroke paint for the line joining selected cells; setDisplayMode replaces its colour and
     * onDraw sets its width on every draw.
     */
    private final Paint linePaint = new Paint();
    /**
     * Elapsed-realtime timestamp taken when Animate mode starts; onDraw subtracts it from the
     * clock to find the current animation step.
     */
    private long animationStartTime;
    /**
     * Set equal to cellWidth in onSizeChanged, so cells are square.
     */
    private float cellHeight;
    private float cellWidth;
    /**
     * Indexed [row][column] and true for cells in pattern; detectCell uses it to refuse a cell a
     * second time, and onDraw uses it to pick each circle's look. In Animate mode onDraw rewrites
     * it to hold only the cells reached so far.
     */
    private boolean[][] cellHit;
    private OnPatternListener patternListener;
    /**
     * When pathHidden is set, innerRight and outerRight are the same objects as the normal
     * drawables.
     */
    Drawable innerNormal;
    Drawable innerRight;
    Drawable outerWrong;
    Drawable outerNormal;
    Drawable outerRight;
    private DisplayMode displayMode = DisplayMode.Correct;
    // cells of the current pattern, in the order they were selected
    private ArrayList<Cell> pattern;
    // path object reused for drawing the pattern line
    private final Path path = new Path();
    /**
     * Dirty area of the previous move, merged with the new one so the line drawn last time is also
     * repainted.
     */
    private final Rect invalidRect = new Rect();
    /**
     * Collects the area covered by all samples of one ACTION_MOVE batch.
     */
    private final Rect tempInvalidRect = new Rect();

    // whether the user has started a pattern
    private boolean patternInProgress;
    private int aspectMode;
    /**
     * Read from the "hide_path" preference at construction; when true, the right drawables fall
     * back to the normal ones and the Correct line colour is 0, which is fully transparent.
     */
    boolean pathHidden;

    // whether or not the user is allowed to interact with the pattern
    private boolean inputEnabled;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    /**
     * Used as half-widths: drawCell sets bounds from the centre minus this value to the centre
     * plus it, so the drawn circle is twice this size.
     */
    int outerSize;
    int innerCircleSize;
    /**
     * Fraction of half a cell added around each line segment when the dirty rectangle is computed
     * in handleActionMove.
     */
    private float hitSlop;
    /**
     * Derived from outerSize in the constructor; together with the numpad_margin dimension it
     * fixes the cell size and the suggested minimum size.
     */
    private int circleMargin;
    /**
     * End point of the trailing line segment: the last touch while drawing, or a point between two
     * cells in Animate mode; -1 before any touch.
     */
    private float inProgressX;
    private float inProgressY;
    private Bitmap greenUp;
    private Bitmap redUp;
    // fraction of a cell that accepts touches
    private float hitAreaScale;
    /**
     * Set by clearPattern and reset on ACTION_UP; clearIfNeeded clears only while it is false.
     */
    boolean patternCleared;

    /**
     * attributeSet must be non-null, because it is read directly for the "inner", "outer" and
     * "outers" drawable attributes. Resources are found by name at runtime through getResourceId.
     */
    public LockPatternView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        circleMargin = 0;
        pattern = new ArrayList<>(9);
        hitSlop = 0.1f;
        hitAreaScale = 0.6f;
        pathHidden = false;
        inProgressX = -1;
        inProgressY = -1;
        displayMode = DisplayMode.Correct;
        inputEnabled = true;
        inStealthMode = false;
        tactileFeedbackEnabled = true;
        patternInProgress = false;
        cellHit = new boolean[3][3];
        patternCleared = false;
        setClickable(true);
        aspectMode = 0;
        int innerNormalId = attributeSet.getAttributeResourceValue(null, "inner", getResourceId("whitelist_security_inner_normal", "drawable"));
        int outerNormal = attributeSet.getAttributeResourceValue(null, "outer", getResourceId("whitelist_security_patte_nor", "drawable"));
        int outerRight = attributeSet.getAttributeResourceValue(null, "outers", getResourceId("whitelist_security_patt_right", "drawable"));
        int outerWrong = attributeSet.getAttributeResourceValue(null, "outers", getResourceId("whitelist_security_patt_wrong", "drawable"));
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(getResources().getColor(getResourceId("whitelist_security_pattern_line_color_normal", "color")));
        linePaint.setAlpha(128);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // If reading the preference fails, the error is logged and pathHidden stays false, so the
        // path is shown.
        try {
            pathHidden = Application.getPrefs().getBoolean("hide_path", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        outerSize = getResources().getDimensionPixelSize(getResourceId("d24", "dimen"));
        innerCircleSize = getResources().getDimensionPixelSize(getResourceId("pattern_inner_circle_size", "dimen"));
        // Example: an outerSize of 20 px gives (int) 28.0 = 28 px.
        circleMargin = (int) (outerSize * 1.4);
        this.innerNormal = getResources().getDrawable(innerNormalId);
        this.innerRight = pathHidden ? innerNormal : getResources().getDrawable(getResourceId("whitelist_security_inner_right", "drawable"));
        this.outerNormal = getResources().getDrawable(outerNormal);
        this.outerRight = pathHidden ? this.outerNormal : getResources().getDrawable(outerRight);
        this.outerWrong = getResources().getDrawable(outerWrong);
        greenUp = loadBitmap(getResourceId("whitelist_security_green_up", "drawable"));
        redUp = loadBitmap(getResourceId("whitelist_security_red_up", "drawable"));
    }

    /**
     * Nothing here stops a duplicate entry, so callers must check cellHit first.
     */
    private void addCellToPattern(Cell cell) {
        cellHit[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        notifyCellAdded();
    }

    /**
     * A point gets a cell only if it falls inside both a row band and a column band and that cell
     * is not already used; otherwise the result is null. A finger in the gap between circles
     * therefore selects nothing.
     */
    private Cell detectCell(float x, float y) {
        int row = getRowAt(y);
        if (row < 0) {
            return null;
        }
        int column = getColumnAt(x);
        if (column < 0) {
            return null;
        }
        if (cellHit[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void resetCellHits() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cellHit[i][j] = false;
            }
        }
    }

    /**
     * Returns the newly selected cell, or null. Example: last cell (0,0), touch at (0,2):
     * offsetRow is 0 and offsetColumn is 2, so newColumn becomes 1 and (0,1) is added before
     * (0,2). For (0,0) to (2,1), offsetColumn is 1, so no middle cell is added.
     */
    private Cell selectCellAt(float x, float y) {
        Cell currentCell = detectCell(x, y);
        Cell lastCell = null;
        if (currentCell != null) {
            if (!pattern.isEmpty()) {
                lastCell = pattern.get(pattern.size() - 1);
                int offsetRow = currentCell.row - lastCell.row;
                int offsetColumn = currentCell.column - lastCell.column;
                int newRow = lastCell.row;
                int newColumn = lastCell.column;
                // a jump over a cell also selects the cell in between
                if (Math.abs(offsetRow) == 2 && Math.abs(offsetColumn) != 1) {
                    int i = offsetRow > 0 ? 1 : -1;
                    newRow = lastCell.row + i;
                }
                if (Math.abs(offsetColumn) == 2 && Math.abs(offsetRow) != 1) {
                    int j = offsetColumn > 0 ? 1 : -1;
                    newColumn = lastCell.column + j;
                }
                // When no jump applies, newRow and newColumn still equal the last cell, which is
                // already marked in cellHit, so the check below skips it.
                lastCell = Cell.of(newRow, newColumn);
            }
            if (lastCell != null && !this.cellHit[lastCell.row][lastCell.column]) {
                addCellToPattern(lastCell);
            }
            // The middle cell goes in first so the stored order follows the finger.
            addCellToPattern(currentCell);
        }
        return currentCell;
    }

    /**
     * Draws one cell whose top-left corner is (offsetX, offsetY). While drawing, hit cells use the
     * right pair. After Correct or Animate they use the right pair, and after Wrong the wrong
     * drawable. Unhit cells, and in stealth mode all cells unless Wrong, use the normal pair with
     * the inner circle halved.
     */
    private void drawCell(Canvas canvas, int offsetX, int offsetY, boolean cellHit) {
        int innerCircleSize = this.innerCircleSize;
        int outerSize = this.outerSize;
        Drawable outer;
        Drawable inner;
        if (cellHit && (!inStealthMode || this.displayMode == DisplayMode.Wrong)) {
            if (patternInProgress) {
                outer = this.outerRight;
                inner = this.innerRight;
                if(pathHidden) {
                    innerCircleSize /= 2;
                }
            } else {
                DisplayMode mode = this.displayMode;
                if (mode == DisplayMode.Wrong) {
                    outer = this.outerWrong;
                    inner = this.outerWrong;
                } else {
                    if (mode != DisplayMode.Correct && mode != DisplayMode.Animate) {
                        throw new IllegalStateException("unknown display mode " + this.displayMode);
                    }
                    inner = this.innerRight;
                    outer = this.outerRight;
                }
            }
        } else {
            outer = this.outerNormal;
            inner = this.innerNormal;
            innerCircleSize /= 2;
        }
        // The half-cell offset is truncated to an int before it is added, so this centre can
        // differ by up to a pixel from getCellCenterX and getCellCenterY, which keep the fraction.
        float centerX = offsetX + ((int) (this.cellWidth / 2.0f));
        float centerY = offsetY + ((int) (this.cellHeight / 2.0f));
        outer.setBounds((int) (centerX - outerSize), (int) (centerY - outerSize), (int) (centerX + outerSize), (int) (centerY + outerSize));
        outer.draw(canvas);
        inner.setBounds((int) (centerX - innerCircleSize), (int) (centerY - innerCircleSize), (int) (innerCircleSize + centerX), (int) (innerCircleSize + centerY));
        inner.draw(canvas);
    }

    private Bitmap loadBitmap(int drawableId) {
        return BitmapFactory.decodeResource(getContext().getResources(), drawableId);
    }

    /**
     * Example: paddingLeft 10 and cellWidth 100 give 10 + 200 + 50 = 260 for column 2.
     */
    private float getCellCenterX(int column) {
        return getPaddingLeft() + (column * this.cellWidth) + (this.cellWidth / 2);
    }

    private float getCellCenterY(int row) {
        return getPaddingTop() + (row * this.cellHeight) + (this.cellHeight / 2);
    }

    /**
     * Only the central hitAreaScale part of each column accepts touches. Example: cellWidth 100
     * and scale 0.6 give a 60 px band starting 20 px into each column. With no padding, x in
     * [20,80] is column 0, x in [120,180] is column 1, and x = 90 returns -1.
     */
    private int getColumnAt(float x) {
        float pixelsPerPassThrough = this.cellWidth;
        float bubbleMargin = pixelsPerPassThrough * this.hitAreaScale;
        float startX = getPaddingLeft() + ((pixelsPerPassThrough - bubbleMargin) / 2.0f);
        for (int i = 0; i < 3; i++) {
            float dotStartX = (i * pixelsPerPassThrough) + startX;
            if (x >= dotStartX && x <= dotStartX + bubbleMargin) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resources.getIdentifier returns 0 when the package has no resource with that name and type.
     */
    private int getResourceId(String resourceName, String type) {
        return getResources().getIdentifier(resourceName, type, getContext().getPackageName());
    }

    /**
     * Uses the same banding as getColumnAt, measured down from the top padding with cellHeight.
     */
    private int getRowAt(float y) {
        float pixelsPerPassThrough = this.cellHeight;
        float bubbleMargin = pixelsPerPassThrough * this.hitAreaScale;
        float startX = getPaddingTop() + ((pixelsPerPassThrough - bubbleMargin) / 2.0f);
        for (int i = 0; i < 3; i++) {
            float dotStartX = (i * pixelsPerPassThrough) + startX;
            if (y >= dotStartX && y <= dotStartX + bubbleMargin) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each new touch starts from an empty pattern. If the touch lands on a cell, the pattern
     * starts and only that cell's area is redrawn. Otherwise the pattern starts later, in
     * handleActionMove, when a cell is reached.
     */
    private void handleActionDown(MotionEvent motionEvent) {
        clearPattern();
        float currentX = motionEvent.getX();
        float currentY = motionEvent.getY();
        Cell hitCell = selectCellAt(currentX, currentY);
        if (hitCell != null) {
            patternInProgress = true;
            setDisplayMode(DisplayMode.Correct);
            notifyPatternStarted();
        } else if (this.patternInProgress) {
            patternInProgress = false;
            notifyPatternCleared();
        }
        if (hitCell != null) {
            float centerX = getCellCenterX(hitCell.column);
            float centerY = getCellCenterY(hitCell.row);
            float halfWidth = this.cellWidth / 2.0f;
            float halfHeight = this.cellHeight / 2.0f;
            invalidate((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
        }
        // Stored so the trailing line starts at the finger and the next move can tell whether the
        // finger moved.
        this.inProgressX = currentX;
        this.inProgressY = currentY;
    }

    /**
     * Replays every historical sample batched into this event plus the current one, so a fast
     * swipe still passes through the cells in between. Each sample can add cells and grows
     * tempInvalidRect around the segment from the last cell's centre to the sample. A newly hit
     * cell widens that area to the whole cell.
     */
    private void handleActionMove(MotionEvent motionEvent) {
        float cellWidth = this.cellWidth;
        float hitSlop = this.hitSlop;
        // Example: cellWidth 100 and hitSlop 0.1 give 5 px of padding around each segment.
        float below = cellWidth * 0.5f * hitSlop;
        int historySize = motionEvent.getHistorySize();
        tempInvalidRect.setEmpty();
        boolean invalidateNow = false;
        for (int i = 0; i < historySize + 1; i++) {
            float historicalX = i < historySize ? motionEvent.getHistoricalX(i) : motionEvent.getX();
            float historicalY = i < historySize ? motionEvent.getHistoricalY(i) : motionEvent.getY();
            Cell hitCell = selectCellAt(historicalX, historicalY);
            int patternSize = pattern.size();
            // patternSize is read after selectCellAt, so a size of 1 means this sample added the
            // first cell. This happens after a down in empty space.
            if (hitCell != null && patternSize == 1) {
                patternInProgress = true;
                notifyPatternStarted();
            }
            float bx = Math.abs(historicalX - this.inProgressX);
            float by = Math.abs(historicalY - this.inProgressY);
            // The trailing line follows the finger, so any movement needs a redraw, even when no
            // cell is added.
            if (bx > 0.0f || by > 0.0f) {
                invalidateNow = true;
            }
            if (this.patternInProgress && patternSize > 0) {
                Cell lastCell = pattern.get(pattern.size() - 1);
                float lastCellCenterX = getCellCenterX(lastCell.column);
                float lastCellCenterY = getCellCenterY(lastCell.row);
                float left = Math.min(lastCellCenterX, historicalX) - below;
                float right = Math.max(lastCellCenterX, historicalX) + below;
                float top = Math.min(lastCellCenterY, historicalY) - below;
                float bottom = Math.max(lastCellCenterY, historicalY) + below;
                if (hitCell != null) {
                    float width = 0.5f * cellWidth;
                    float height = 0.5f * cellHeight;
                    float hitCellCenterX = getCellCenterX(hitCell.column);
                    float hitCellCenterY = getCellCenterY(hitCell.row);
                    left = Math.min(hitCellCenterX - width, left);
                    right = Math.max(hitCellCenterX + width, right);
                    top = Math.min(hitCellCenterY - height, top);
                    bottom = Math.max(hitCellCenterY + height, bottom);
                }
                tempInvalidRect.union(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
            }
        }
        this.inProgressX = motionEvent.getX();
        this.inProgressY = motionEvent.getY();
        if (invalidateNow) {
            // The old area is merged in so last move's segment is repainted, then the current area
            // is kept for the next move.
            invalidRect.union(tempInvalidRect);
            invalidate(invalidRect);
            invalidRect.set(tempInvalidRect);
        }
    }

    /**
     * Reports the pattern, whatever its length, only if at least one cell was selected. Clearing
     * patternCleared makes the next clearIfNeeded call clear the grid.
     */
    private void handleActionUp(MotionEvent motionEvent) {
        this.patternCleared = false;
        if (!this.pattern.isEmpty()) {
            this.patternInProgress = false;
            notifyPatternDetected();
            invalidate();
        }
    }

    /**
     * Each notify method does nothing when no listener is set; listeners receive the view's own
     * pattern list.
     */
    private void notifyCellAdded() {
        if (patternListener != null) {
            patternListener.onPatternCellAdded(pattern);
        }
    }

    private void notifyPatternCleared() {
        if (patternListener != null) {
            patternListener.onPatternCleared();
        }
    }

    private void notifyPatternDetected() {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }

    private void notifyPatternStarted() {
        if (patternListener != null) {
            patternListener.onPatternStarted();
        }
    }

    private int resolveMeasureSize(int measureSpec, int preferredSize) {
        int result = preferredSize;
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int specMode = View.MeasureSpec.getMode(measureSpec);
        if (specMode == View.MeasureSpec.AT_MOST) {
            result = Math.max(specSize, preferredSize);
        } else if (specMode != View.MeasureSpec.UNSPECIFIED) {
            result = specSize;
        }
        return result;
    }

    public void clearIfNeeded() {
        if (!this.patternCleared) {
            clearPattern();
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter what the view draws.
     */
    public List<Cell> getPattern() {
        return this.pattern;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return getSuggestedMinimumWidth();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Three cells, each circleMargin * 2 plus numpad_margin wide, the same cell size
        // onSizeChanged uses. Example: 28 and 10 give (56 + 10) * 3 = 198.
        return (circleMargin * 2 + BaseApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.numpad_margin)) * 3;
    }

    /**
     * In Animate mode each of the count cells gets 700 ms, followed by one extra 700 ms slot, and
     * the cycle repeats. Example: 3 cells and 1500 ms elapsed: tick = 1500 % 2800 = 1500 and index
     * = 2. The first two cells are marked, and the line end sits 100/700 of the way from the
     * second cell to the third.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        ArrayList<Cell> pattern = this.pattern;
        int count = pattern.size();
        boolean[][] drawLookup = this.cellHit;
        int tick;
        int index;
        boolean anyCircles = false;
        if (this.displayMode == DisplayMode.Animate) {
            tick = (int) (SystemClock.elapsedRealtime() - this.animationStartTime) % ((count + 1) * 700);
            index = tick / 700;
            resetCellHits();
            for (int i = 0; i < index; i++) {
                Cell cell = pattern.get(i);
                drawLookup[cell.getRow()][cell.getColumn()] = true;
            }
            if (index > 0 && index < count) {
                anyCircles = true;
            }
            if (anyCircles) {
                float percentageOfNextCircle = (tick % 700) / 700.0f;
                Cell currentCell = pattern.get(index - 1);
                float x = getCellCenterX(currentCell.column);
                float y = getCellCenterY(currentCell.row);
                currentCell = pattern.get(index);
                float dx = percentageOfNextCircle * (getCellCenterX(currentCell.column) - x);
                float dy = percentageOfNextCircle * (getCellCenterY(currentCell.row) - y);
                this.inProgressX = x + dx;
                this.inProgressY = y + dy;
            }
            // Requesting a redraw from inside onDraw keeps the animation running while the mode
            // stays Animate.
            invalidate();
        }
        float cellWidth = this.cellWidth;
        float cellHeight = this.cellHeight;
        float circleCenterY;
        float circleCenterX;
        // Stealth mode hides the line unless the pattern is shown as Wrong.
        boolean drawPath = !this.inStealthMode || this.displayMode == DisplayMode.Wrong;
        float strokeWidth = BaseApp.getAppContext().getResources().getDimension(R.dimen.d4);
        linePaint.setStrokeWidth(strokeWidth);
        Path currentPath = this.path;
        currentPath.rewind();
        if (drawPath) {
            tick = 0;
            index = tick;
            // The line follows pattern order and stops at the first cell not marked in drawLookup.
            // In Animate mode this cuts it at the cells reached so far.
            while (tick < count) {
                Cell cell = pattern.get(tick);
                if (!drawLookup[cell.row][cell.column]) {
                    break;
                }
                circleCenterX = getCellCenterX(cell.column);
                circleCenterY = getCellCenterY(cell.row);
                if (tick == 0) {
                    currentPath.moveTo(circleCenterX, circleCenterY);
                } else {
                    currentPath.lineTo(circleCenterX, circleCenterY);
                }
                tick++;
                index = 1;
            }
            // index serves as a flag that becomes 1 once a point is on the path, so the trailing
            // segment is added only after a moveTo.
            if ((this.patternInProgress || this.displayMode == DisplayMode.Animate) && index != 0) {
                currentPath.lineTo(this.inProgressX, this.inProgressY);
            }
            canvas.drawPath(currentPath, this.linePaint);
        }
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        // Circles are drawn after the line, so they are painted over its joints.
        for (int i = 0; i < 3; i++) {
            float currentY = paddingTop + (i * cellHeight);
            for (int j = 0; j < 3; j++) {
                this.drawCell(canvas, (int) (paddingLeft + (j * cellWidth)), (int) currentY, drawLookup[i][j]);
            }
        }
        boolean filter = (this.bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setFilterBitmap(filter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        int resolvedWidth = resolveMeasureSize(widthMeasureSpec, minimumWidth);
        int resolvedHeight = resolveMeasureSize(heightMeasureSpec, minimumHeight);
        int i = this.aspectMode;
        if (i != 0) {
            switch (i) {
                case 1:
                    Math.min(resolvedWidth, resolvedHeight);
                    break;
                case 2:
                    Math.min(resolvedWidth, resolvedHeight);
                    break;
            }
        } else {
            Math.min(resolvedWidth, resolvedHeight);
        }
        setMeasuredDimension(minimumWidth, minimumHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        // Restored cells are appended to whatever pattern already holds, and listeners are not
        // notified.
        SavedState ss = (SavedState) savedState;
        super.onRestoreInstanceState(ss.getSuperState());
        // Each digit of the saved pattern is a cell, row * 3 + column.
        for (char c : ss.pattern.toCharArray()) {
            Cell cell = Cell.of((c - '0') / 3, (c - '0') % 3);
            cellHit[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
        }
        // The cells are restored before this call because Animate mode throws on an empty pattern.
        // The mode is looked up by its saved ordinal.
        setDisplayMode(DisplayMode.values()[ss.displayMode]);
        inputEnabled = ss.inputEnabled;
        inStealthMode = ss.inStealthMode;
        tactileFeedbackEnabled = ss.tactileFeedbackEnabled;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // onRestoreInstanceState decodes the pattern string as one row * 3 + column digit per
        // cell.
        SavedState savedState = new SavedState(super.onSaveInstanceState(), LockPatternUtils.patternToString(pattern), displayMode.ordinal(), inputEnabled, inStealthMode, tactileFeedbackEnabled);
        return savedState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new w and h are not used; the cell size comes only from circleMargin and
        // numpad_margin, matching one third of getSuggestedMinimumWidth.
        cellWidth = circleMargin * 2 + getResources().getDimensionPixelSize(getResourceId("numpad_margin", "dimen"));
        cellHeight = cellWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // When input or the view is disabled, the event is not consumed and the pattern is
        // unchanged.
        if (!(this.inputEnabled) || !isEnabled()) {
            return false;
        }
        // Cancel is consumed but leaves the pattern as it is. Other actions are not consumed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.handleActionDown(motionEvent);
                return true;
            case MotionEvent.ACTION_UP:
                this.handleActionUp(motionEvent);
                return true;
            case MotionEvent.ACTION_MOVE:
                this.handleActionMove(motionEvent);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return false;
    }

    /**
     * Animate needs a non-empty pattern; it starts the clock, puts the trailing point at the first
     * cell and clears cellHit so onDraw can rebuild it. Wrong switches the line to the error
     * colour. Correct uses the normal colour, or transparent 0 when pathHidden is set.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            if (pattern.size() == 0) {
                throw new IllegalStateException("you must have a pattern to animate if you want to set the display mode to animate");
            }
            this.animationStartTime = SystemClock.elapsedRealtime();
            Cell first = pattern.get(0);
            this.inProgressX = getCellCenterX(first.getColumn());
            this.inProgressY = getCellCenterY(first.getRow());
            this.resetCellHits();
        } else if (displayMode == DisplayMode.Wrong) {
            linePaint.setColor(this.getResources().getColor(getResourceId("whitelist_pattern_line_color_error", "color")));
        } else {
            linePaint.setColor(pathHidden ? 0 : getResources().getColor(getResourceId("whitelist_security_pattern_line_color_normal", "color")));
        }
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setOnPatternListener(OnPatternListener pl) {
        this.patternListener = pl;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Returns to Correct colours but does not notify the listener or reset patternInProgress.
     */
    public void clearPattern() {
        pattern.clear();
        resetCellHits();
        setDisplayMode(DisplayMode.Correct);
        invalidate();
        patternCleared = true;
    }

    /**
     * Parcel form of the view state. writeToParcel and the Parcel constructor must keep the same
     * order: pattern string, display-mode ordinal, then the three flags as boxed Booleans.
     */
    private static class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public LockPatternView.SavedState createFromParcel(Parcel parcel) {
                return new LockPatternView.SavedState(parcel);
            }

            @Override
            public LockPatternView.SavedState[] newArray(int size) {
                return new LockPatternView.SavedState[size];
            }
        };
        private final String pattern;
        private final int displayMode;
        private final boolean inputEnabled, inStealthMode, tactileFeedbackEnabled;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.pattern);
            dest.writeInt(this.displayMode);
            dest.writeValue(this.inputEnabled);
            dest.writeValue(this.inStealthMode);
            dest.writeValue(this.tactileFeedbackEnabled);
        }

        private SavedState(Parcelable superState, String pattern, int displayMode, boolean inputEnabled, boolean inStealthMode, boolean tactileFeedbackEnabled) {
            super(superState);
            this.pattern = pattern;
            this.displayMode = displayMode;
            this.inputEnabled = inputEnabled;
            this.inStealthMode = inStealthMode;
            this.tactileFeedbackEnabled = tactileFeedbackEnabled;
        }

        private SavedState(Parcel in) {
            super(in);
            this.pattern = in.readString();
            this.displayMode = in.readInt();
            this.inputEnabled = (Boolean) in.readValue(null);
            this.inStealthMode = (Boolean) in.readValue(null);
            this.tactileFeedbackEnabled = (Boolean) in.readValue(null);
        }
    }

    public static interface OnPatternListener {
        /**
         * Called after each appended cell, including a middle cell added by a jump.
         */
        void onPatternCellAdded(List<LockPatternView.Cell> pattern);

        /**
         * Called only from handleActionDown, when a touch misses every cell while a pattern is in
         * progress; clearPattern does not call it.
         */
        void onPatternCleared();

        /**
         * Called on ACTION_UP when at least one cell was selected.
         */
        void onPatternDetected(List<LockPatternView.Cell> pattern);

        /**
         * Called when the first cell is hit, either on the down or on a later move.
         */
        void onPatternStarted();
    }

    /**
     * SavedState stores ordinals, so reordering these values changes how saved state is restored.
     */
    public static enum DisplayMode {
        Correct,
        Animate,
        Wrong,
    }

    /**
     * Cell.of returns one of nine instances built in the static block, so a given position always
     * yields the same object.
     */
    public static class Cell {
        static Cell[][] cells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cells[i][j] = new Cell(i, j);
                }
            }
        }

        int row;
        int column;

        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }


        private static void checkRange(int row, int column) {
            if (row < 0 || row > 2) {
                throw new IllegalArgumentException("row must be in range 0-2");
            }
            if (column < 0 || column > 2) {
                throw new IllegalArgumentException("column must be in range 0-2");
            }
        }

        public synchronized static Cell of(int row, int column) {
            checkRange(row, column);
            return cells[row][column];
        }

        public int getColumn() {
            return this.column;
        }

        public int getRow() {
            return this.row;
        }

        @Override
        public String toString() {
            return "(row=" + this.row + ",clmn=" + this.column + ")";
        }
    }
}
