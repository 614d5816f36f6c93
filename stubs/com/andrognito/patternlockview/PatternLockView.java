// Small working replacement for the pattern view that the lock screen draws on (its library
// isn't served): a 3x3 grid of dots that the user joins with one touch stroke.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /**
     * One cell of the grid, numbered 0 to 8 row by row.
     */
    public static class Dot {
        private final int id;

        Dot(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private final Dot[] dots = new Dot[9];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean aspectRatioEnabled;
    private boolean inStealthMode;
    private boolean drawing;
    private float fingerX, fingerY;

    /**
     * Ignores the attributes, unlike the library, whose dot count, sizes and colours come from
     * them; here the grid is always 3 by 3 with fixed colours.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new Dot(i);
        }
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    /**
     * In stealth mode the stroke and the joined dots are not shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(side, side);
        }
    }

    private float centerX(Dot dot) {
        return (dot.id % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(Dot dot) {
        return (dot.id / 3 + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 24f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pattern.isEmpty()) {
                    pattern.clear();
                    for (PatternLockViewListener listener : listeners) listener.onCleared();
                }
                drawing = true;
                for (PatternLockViewListener listener : listeners) listener.onStarted();
                joinDotUnderFinger();
                break;
            case MotionEvent.ACTION_MOVE:
                joinDotUnderFinger();
                break;
            case MotionEvent.ACTION_UP:
                joinDotUnderFinger();
                drawing = false;
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                pattern.clear();
                for (PatternLockViewListener listener : listeners) listener.onCleared();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * A dot joins the pattern once, when the finger comes within three of its radii.
     */
    private void joinDotUnderFinger() {
        // Unlike the library, no dot is filled in for a gap that the finger skipped between two
        // joined dots; only dots the finger comes near are joined.
        for (Dot dot : dots) {
            if (!pattern.contains(dot)
                    && Math.hypot(fingerX - centerX(dot), fingerY - centerY(dot)) < 3 * radius()) {
                pattern.add(dot);
                for (PatternLockViewListener listener : listeners) listener.onProgress(pattern);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(radius() / 2);
        if (!inStealthMode) {
            paint.setColor(0xFF4FC3F7);
            for (int i = 0; i < pattern.size(); i++) {
                Dot from = pattern.get(i);
                if (i + 1 < pattern.size()) {
                    Dot to = pattern.get(i + 1);
                    canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
                } else if (drawing) {
                    canvas.drawLine(centerX(from), centerY(from), fingerX, fingerY, paint);
                }
            }
        }
        for (Dot dot : dots) {
            paint.setColor(!inStealthMode && pattern.contains(dot) ? 0xFF4FC3F7 : 0xFFB0BEC5);
            canvas.drawCircle(centerX(dot), centerY(dot), radius(), paint);
        }
    }
}
