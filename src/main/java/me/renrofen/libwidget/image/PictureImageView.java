/*
 * Shows a rectangular picture with a state-coloured border and an optional fill drawn under the
 * image, and loads it from a resource id, a direct url or a storage key. loadImage prefers resId.
 * A url holding "http:" or "/" goes straight to loadUrlImage, and any other value goes to
 * loadQiniuImage, which asks QiniuManager for a download url and passes a successful result on to
 * loadUrlImage. init runs from the base constructor and sets the stroke width, colours, error and
 * placeholder drawables and paints. onSizeChanged stores the size that onDraw uses for the
 * rectangles.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.Toast;

import d.a.a.f_2;
import d.a.a.l;

import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.api.LoginCallback;
import me.renrofen.libdata.remote.api.qiniu.QiniuManager;
import me.renrofen.libutil.LogUtil;
import me.renrofen.libwidget.R;

/**
 * The picture image view with no rounded
 */
public class PictureImageView extends BaseAvatarImageView {

    /**
     * Assigned in init during the base constructor; they have no initializer, so those paints
     * survive, whereas an initializer here would replace them after init ran.
     */
    private Paint fillPaint;
    private Paint strokePaint;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public PictureImageView(Context context) {
        super(context);
    }

    public PictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PictureImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Redraws on state changes so the border colour follows pressed, selected and enabled.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //drawing
        if (strokeWidth > 0) {
            int color = normalColor;
            // Later checks win: disabled beats pressed, which beats selected, but only for a
            // clickable view; otherwise only selected changes the colour.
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
            // The rect runs from stroke / 2 to size - stroke / 2, so the centred stroke fits the
            // view; 100x80 with stroke 2 gives (1, 1) to (99, 79).
            canvas.drawRect(strokeWidth / 2, strokeWidth / 2,
                    viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2,
                    strokePaint);
        }
        // fill the inner rect
        if (fillColor != 0) {
            fillPaint.setColor(fillColor);
            // The fill uses the same rectangle as the border and is drawn after it; both come
            // before super.onDraw, so the image covers them.
            canvas.drawRect(strokeWidth / 2, strokeWidth / 2,
                    viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2,
                    fillPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored only here, so onDraw sees 0 for both until the first size change.
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // No transformation is set here, unlike the round views, so transformation stays null and
        // both load paths skip it unless setTransformation is called.
        strokeWidth = 2;
        applyDefaultStyle();
        setErrorRes(R.mipmap.ib_img_pic_error);
        setPlaceholderRes(R.mipmap.ib_img_pic_default);
        //init the stroke paint
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        //init the fill paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * rawKey is passed twice after the callback; inside the callback, its own rawKey parameter
     * shadows this one.
     */
    private void loadQiniuImage(String rawKey) {
        QiniuManager.getInstance(context)
                .getDownloadUrl(new LoginCallback<String>(){
                    @Override
                    public void onStart(String rawKey){
                        // onStart only logs the key.
                        LogUtil.log("qiniu get down load url start", rawKey);
                    }

                    @Override
                    public void onComplete(String rawKey, String downLoadUrl, ApiError error){
                        // On success the resolved url goes through loadUrlImage; on failure a
                        // short toast shows the error message and the current image is left
                        // unchanged.
                        if (error == null){
                            loadUrlImage(downLoadUrl);
                        } else {
                            Toast.makeText(context, error.getMessage(context), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, rawKey, rawKey);
    }


    private void loadUrlImage(String url){
        // Builds the request for the url with the platform fade_in animation resource. The
        // placeholder, error drawable and transformation are added only when they are set, and
        // then the request is given this view.
        f_2<String> drawableTypeRequest = l.K(context)
                .E(url)
                .e().i(android.R.anim.fade_in);
        if (placeholder != null) {
            drawableTypeRequest.K(placeholder);
        }
        if (errorDrawable != null) {
            drawableTypeRequest.y(errorDrawable);
        }
        if (transformation != null) {
            drawableTypeRequest.G0(transformation);
        }
        drawableTypeRequest.D(PictureImageView.this);
    }

    @Override
    protected void loadImage() {
        if (resId > 0) {
            // A resource id wins over the url, matching the base class order; this path passes no
            // fade animation.
            f_2<Integer> drawableTypeRequest = l.K(context)
                    .C(resId)
                    .e();
            if (placeholder != null) {
                drawableTypeRequest.K(placeholder);
            }
            if (errorDrawable != null) {
                drawableTypeRequest.y(errorDrawable);
            }
            if (transformation != null) {
                drawableTypeRequest.G0(transformation);
            }
            drawableTypeRequest.D(PictureImageView.this);
        } else if (url != null) {
            // plain keys without a scheme or path are resolved to a download url first
            if (url.indexOf("http:") >= 0 || url.indexOf("/") >= 0){
                loadUrlImage(url);
            } else {
                loadQiniuImage(url);
            }
        }
    }



}
