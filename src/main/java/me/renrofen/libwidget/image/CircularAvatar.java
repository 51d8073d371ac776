/*
 * Draws a round avatar: a ring coloured by the view's state and an optional filled disc, both
 * under an image that the base class loads with a circle transformation and default avatar
 * drawables. init runs inside the base constructor and sets the transformation, drawables, stroke
 * width, default colours and paints. onSizeChanged records the size that onDraw uses to pick the
 * circle's diameter. setUrl prefixes the default avatar base to values without "http" before the
 * base class stores them.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import me.renrofen.libwidget.R;

public class CircularAvatar extends BaseAvatarImageView {

    private final static String DEFAULT_AVATAR_URL = "http://avatar.example/";
    /**
     * Both paints are set in init, which runs from the base constructor before this class's field
     * initializers; they have no initializer, so the values set there survive, while adding one
     * would replace them after init ran.
     */
    private Paint fillPaint;
    private Paint strokePaint;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public CircularAvatar(Context context) {
        super(context);
    }

    public CircularAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircularAvatar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BaseAvatarImageView applyDefaultStyle() {
        setColors(0x22000000, 0x66000000, 0x99000000, Color.LTGRAY);
        setFillColor(0);
        return this;
    }

    @Override
    public BaseAvatarImageView applyAlternateStyle() {
        setColors(0x44ffffff, 0x99ffffff, 0xffffffff, Color.LTGRAY);
        setFillColor(0xffffffff);
        return this;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every state change so the ring colour follows pressed, selected and enabled.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int calculatedMeasuredLength;
        // The diameter is the shorter side, so the circle fits a view that is not square.
        if (viewWidth > viewHeight) {
            calculatedMeasuredLength = viewHeight;
        } else {
            calculatedMeasuredLength = viewWidth;
        }
        //drawing
        if (strokeWidth > 0) {
            int color = normalColor;
            // Later checks win: for a clickable view, disabled beats pressed, which beats
            // selected; a view that is not clickable only shows the selected colour.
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
            // The radius is (side - stroke) / 2 so the centred stroke stays inside: 100x80 with
            // stroke 2 gives centre (50, 40) and radius 39, the line spanning 38 to 40.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (calculatedMeasuredLength - strokeWidth) / 2,
                    strokePaint);
        }
        // setting the inner circle
        if (fillColor != 0) {
            fillPaint.setColor(fillColor);
            // The disc sits inside the ring: the same view gives radius (80 - 4) / 2 = 38.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (calculatedMeasuredLength - strokeWidth * 2) / 2,
                    fillPaint);
        }
        // Shapes are drawn first, so the image is painted on top of them.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    public BaseAvatarImageView setUrl(String url) {
        // url must not be null, since indexOf would throw. A value such as "abc.png" gets the
        // default base prefixed, while one containing "http" is kept as is.
        String avatarUrl = url.indexOf("http") < 0 ? DEFAULT_AVATAR_URL + url : url;
        super.setUrl(avatarUrl);
        return this;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        super.setTransformation(new me.renrofen.libwidget.util.CircleTransformation(this.context));
        super.setPlaceholderRes(R.mipmap.ib_image_default_avatar);
        super.setErrorRes(R.mipmap.ib_image_default_avatar);
        // Set before applyDefaultStyle, which only changes the colours and the fill.
        strokeWidth = 2;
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

}
