/*
 * Draws a team logo shape: a filled path and a state-coloured outline under an image that the base
 * class loads with a logo transformation and default logo drawables. onSizeChanged builds both
 * paths from PathUtil for the current size and stroke width. onDraw paints the fill first, then
 * the outline, then the image. setUrl prefixes the default base to values without "http" and
 * stores an empty string for empty input. Both style methods also set textColor for the letter
 * fallback.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.util.PathUtil;

public class TeamLogo extends BaseAvatarImageView {

    private final static String DEFAULT_AVATAR_URL = "http://avatar.example/";
    private Paint fillPaint;
    private Paint strokePaint;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Built only in onSizeChanged, so they are null until the first size change and keep the old
     * stroke width if it changes later.
     */
    private Path borderPath;
    private Path fillPath;

    public TeamLogo(Context context) {
        super(context);
    }

    public TeamLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamLogo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TeamLogo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BaseAvatarImageView applyDefaultStyle() {
        setColors(0x22000000, 0x66000000, 0x99000000, Color.LTGRAY);
        setFillColor(0);
        // The base class reads textColor when it draws the first letter, so the style also decides
        // the letter colour.
        textColor = 0x99000000;
        return this;
    }

    @Override
    public BaseAvatarImageView applyAlternateStyle() {
        // In this style, selected and pressed share one colour.
        setColors(0x44ffffff, 0x99ffffff, 0x99ffffff, Color.LTGRAY);
        setFillColor(0xffffffff);
        textColor = 0xEEffffff;
        return this;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // fill the inner shape
        if (fillColor != 0) {
            fillPaint.setColor(fillColor);
            canvas.drawPath(fillPath, fillPaint);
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
            canvas.drawPath(borderPath, strokePaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // The border path is one stroke smaller and shifted by half a stroke, so the centred line
        // stays inside: 100x100 with stroke 2 gives a 98x98 path at (1, 1).
        borderPath = PathUtil.createLogoPath(viewWidth - strokeWidth, viewHeight - strokeWidth, 0.1f);
        borderPath.offset(strokeWidth / 2, strokeWidth / 2);
        // The fill path is inset by a full stroke, giving 96x96 at (2, 2), inside the outline.
        fillPath = PathUtil.createLogoPath(viewWidth - strokeWidth * 2, viewHeight - strokeWidth * 2, 0.1f);
        fillPath.offset(strokeWidth, strokeWidth);
    }

    @Override
    public BaseAvatarImageView setUrl(String url) {
        // Empty input stores "" and clears resId through the base setter, so update() falls back
        // to the first letter of the text when text is set.
        if (!StringUtil.isEmpty(url)) {
            String avatarUrl = url.indexOf("http") < 0 ? DEFAULT_AVATAR_URL + url : url;
            super.setUrl(avatarUrl);
        } else {
            super.setUrl("");
        }
        return this;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        super.setTransformation(new me.renrofen.libwidget.util.TeamLogoTransformation(this.context));
        super.setPlaceholderRes(R.mipmap.ib_image_default_teamlogo);
        super.setErrorRes(R.mipmap.ib_image_default_teamlogo);
        // Set before any size change, since onSizeChanged uses it to size and offset both paths.
        strokeWidth = 2;
        applyDefaultStyle();
        //init the stroke paint
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        //init the fill paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }
}
