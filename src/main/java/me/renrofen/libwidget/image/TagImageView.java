/*
 * Shows a round tag image: an optional state-coloured ring and a filled disc under the image, with
 * a circle transformation and tag placeholder and error drawables set in init. Images come from
 * resId, or from a url starting with LOCAL_TAG_PREFIX that names a mipmap resource in the app's
 * package. Stroke width starts at 0, so the ring appears only after setStrokeWidth. This class
 * keeps the base applyDefaultStyle, which changes nothing, so the state colours stay 0 until a
 * setter changes them.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import d.a.a.f_2;
import d.a.a.l;

import me.renrofen.libwidget.R;

/**
 * tag 消息图片
 */
public class TagImageView extends BaseAvatarImageView {

    /**
     * A url with this prefix is looked up by its full name, prefix included, among the mipmap
     * resources.
     */
    public final static String LOCAL_TAG_PREFIX = "local_tag_";

    /**
     * Set in init during the base constructor; with no initializer here, those values are kept.
     */
    private Paint fillPaint;
    private Paint strokePaint;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int calculatedMeasuredLength;
        // The shorter side bounds both circles, so they fit a view that is not square.
        if (viewWidth > viewHeight) {
            calculatedMeasuredLength = viewHeight;
        } else {
            calculatedMeasuredLength = viewWidth;
        }
        //drawing
        if (strokeWidth > 0) {
            int color = normalColor;
            // Later checks win: for a clickable view, disabled beats pressed, which beats
            // selected; otherwise only selected applies.
            if (isClickable()) {
                if (isSelected()) {
                    color = selectedColor;
                }
                if (isPressed()) {
                    color = pressedColor;
                }
                if (!isEnabled()) {
                    color = disabledColor;
                }
            } else {
                if (isSelected()) {
                    color = selectedColor;
                }
            }
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(strokeWidth);
            // This ring subtracts twice the stroke: 100x120 with stroke 4 gives centre (50, 60)
            // and radius (100 - 8) / 2 = 46.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (calculatedMeasuredLength - strokeWidth * 2) / 2,
                    strokePaint);
        }
        // setting the inner circle
        if (fillColor != 0) {
            fillPaint.setColor(fillColor);
            canvas.drawCircle(viewWidth / 2,
                    viewHeight / 2, (calculatedMeasuredLength - strokeWidth * 2 - getPaddingRight() * 2 - 2) / 2,
                    fillPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        super.setTransformation(new me.renrofen.libwidget.util.CircleTransformation(this.context));
        super.setPlaceholderRes(R.mipmap.ib_img_tag_default);
        super.setErrorRes(R.mipmap.ib_img_tag_error);
        // Zero keeps onDraw from drawing the ring until a width is set.
        strokeWidth = 0;
        applyDefaultStyle();
        //init the circle style outer
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        //init the circle surface
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void loadImage() {
        if (resId > 0) {
            f_2<Integer> drawableTypeRequest = l.K(context).C(resId).e();
            if (placeholder != null) {
                drawableTypeRequest.K(placeholder);
            }
            if (errorDrawable != null) {
                drawableTypeRequest.y(errorDrawable);
            }
            if (transformation != null) {
                drawableTypeRequest.G0(transformation);
            }
            drawableTypeRequest.D(TagImageView.this);
        } else {
            if (url != null) {
                // Only prefixed urls load here; with any other url the current image stays.
                if (url.startsWith(LOCAL_TAG_PREFIX)) {
                    // getIdentifier looks up the whole url, so "local_tag_news" needs a mipmap
                    // named local_tag_news; it returns 0 when no such resource exists.
                    int imageRes = this.context.getResources()
                            .getIdentifier(url, "mipmap", this.context.getPackageName());
                    f_2<Integer> drawableTypeRequest = l.K(context).C(imageRes).e();
                    if (placeholder != null) {
                        drawableTypeRequest.K(placeholder);
                    }
                    if (errorDrawable != null) {
                        drawableTypeRequest.y(errorDrawable);
                    }
                    if (transformation != null) {
                        drawableTypeRequest.G0(transformation);
                    }
                    drawableTypeRequest.D(TagImageView.this);
                }
            }
        }
    }
}
