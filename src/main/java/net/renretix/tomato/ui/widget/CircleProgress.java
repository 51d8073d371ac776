package net.renretix.tomato.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The timer's ring: a filled disc inside a rim, with an arc over the rim for the progress
 * (0 to 100, drawn clockwise from the top).
 */
public class CircleProgress extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int rimWidth = 20;
    /**
     * The progress last set; drawnProgress follows it while an animation runs.
     */
    private float curProgress = 0;
    private float drawnProgress = 0;
    private ValueAnimator animator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{rimPaint, barPaint, innerContourPaint, outerContourPaint}) {
            paint.setStyle(Paint.Style.STROKE);
        }
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        setColors(0x00FFFFFF, 0x33FFFFFF, 0x99FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    /**
     * @param fillColor         the disc inside the rim
     * @param rimColor          the rim under the progress arc
     * @param barColor          the progress arc
     * @param innerContourColor a line along the rim's inner edge
     * @param outerContourColor a line along the rim's outer edge
     */
    public void setColors(int fillColor, int rimColor, int barColor, int innerContourColor, int outerContourColor) {
        fillPaint.setColor(fillColor);
        rimPaint.setColor(rimColor);
        barPaint.setColor(barColor);
        innerContourPaint.setColor(innerContourColor);
        outerContourPaint.setColor(outerContourColor);
        invalidate();
    }

    public float getCurProgress() {
        return curProgress;
    }

    public void setProgress(float progress, boolean animate) {
        curProgress = progress;
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            drawnProgress = progress;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(drawnProgress, progress);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawnProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = rimWidth / 2f;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float radius = Math.min(bounds.width(), bounds.height()) / 2;
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - half, fillPaint);
        rimPaint.setStrokeWidth(rimWidth);
        barPaint.setStrokeWidth(rimWidth);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, rimPaint);
        canvas.drawArc(bounds, -90, 360 * drawnProgress / 100f, false, barPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - half, innerContourPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius + half, outerContourPaint);
    }
}
