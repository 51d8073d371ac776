package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;

/**
 * choose a avatar base image view
 */
public class BaseAvatarImageView extends ImageView {

    /**
     * Set by init, which every constructor calls right after super; all ContextCompat and resource
     * lookups below need it, so none may run before construction ends.
     */
    protected Context context;
    protected BitmapTransformation transformation = null;
    protected String text = null;
    /**
     * ARGB black with 0x99 alpha, used only by setLetterBitmap.
     */
    protected int textColor = 0x99000000;
    /**
     * Read as sp in setLetterBitmap, not px.
     */
    protected int textSize = 96;

    /**
     * -1 marks "not set"; setPlaceholderRes fills both this and placeholder.
     */
    protected int placeholderResId = -1;
    protected Drawable placeholder = null;
    protected int errorResId = -1;
    protected Drawable errorDrawable = null;
    /**
     * resId and url exclude each other: setResId clears url and setUrl resets resId to -1.
     * update() prefers resId > 0.
     */
    protected int resId = -1;
    protected String url = null;
    /**
     * In px. Subclasses draw their border only when this is above 0.
     */
    protected int strokeWidth = 0;
    /**
     * 0 means no fill; subclasses skip the fill step for exactly 0.
     */
    protected int fillColor = 0;
    protected int pressedColor;
    protected int selectedColor;
    protected int normalColor;
    protected int disabledColor;

    public BaseAvatarImageView(Context context) {
        super(context);
        init(context);
    }

    public BaseAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Does nothing here; subclasses override it and call it from their init to seed the colors.
     */
    public BaseAvatarImageView applyDefaultStyle() {
        return this;
    }

    public BaseAvatarImageView applyAlternateStyle() {
        return this;
    }

    /**
     * change the text color via a xml color resource
     *
     * @param colorResId a xml color resource id
     * @return this
     */
    public BaseAvatarImageView setTextColorRes(int colorResId) {
        // The color is resolved once, now; it does not follow later theme or configuration
        // changes.
        textColor = ContextCompat.getColor(context, colorResId);
        return this;
    }

    /**
     * change the text color
     *
     * @param color new color
     * @return this
     */
    public BaseAvatarImageView setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /**
     * change the text size
     *
     * @param size  new text size in sp
     * @return this
     */
    public BaseAvatarImageView setTextSize(int size) {
        this.textSize = size;
        return this;
    }

    public BaseAvatarImageView setPaddingAll(int padding) {
        setPadding(padding, padding, padding, padding);
        return this;
    }

    public BaseAvatarImageView setPaddingRes(int paddingRes) {
        // getDimensionPixelSize rounds the dimension to whole px before it is applied to all four
        // sides.
        return setPaddingAll(context.getResources().getDimensionPixelSize(paddingRes));
    }

    /**
     * set placeholder image <br>
     * use a drawable resource
     *
     * @param resId a drawable res id
     * @return this
     */
    public BaseAvatarImageView setPlaceholderRes(int resId) {
        placeholderResId = resId;
        placeholder = ContextCompat.getDrawable(context, resId);
        return this;
    }

    /**
     * 设置正在加载占位符<br>
     * 占位图 {@link #placeholder}
     *
     * @param drawable see drawable
     * @return this
     */
    public BaseAvatarImageView setPlaceholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    /**
     * 加载图片<br>
     * 调用 {@link #url}<br>
     * 或者显示第一个字
     */
    public void update() {
        // Priority is resource id, then a url that StringUtil.isEmpty rejects, then the first
        // letter of a text that is not empty. With none of these the current image is left as is.
        if (resId > 0 || !StringUtil.isEmpty(url)) {
            loadImage();
        } else if (!StringUtil.isEmpty(text)) {
            setLetterBitmap();
        }
    }

    //仅设置第一个字符
    protected void setLetterBitmap() {
        // A TextView that is never attached is measured, laid out and rendered into a bitmap.
        TextView view = new TextView(context);
        //set text from text
        view.setText(text.substring(0, 1).toUpperCase());
        view.setTextColor(textColor);
        // The padding is part of the measured size, so the bitmap has 16dp of margin around the
        // glyph.
        int padding = getResources().getDimensionPixelSize(R.dimen.ib_16dp);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Must be enabled before getDrawingCache is read below.
        view.setDrawingCacheEnabled(true);
        //apply dimension
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Without layout the view stays 0x0 and there would be nothing to capture.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //set to image by bitmap
        setImageBitmap(Bitmap.createBitmap(view.getDrawingCache()));
    }

    /**
     * set error image <br>
     * use a drawable resource
     *
     * @param resId a drawable res id
     * @return this
     */
    public BaseAvatarImageView setErrorRes(int resId) {
        errorResId = resId;
        errorDrawable = ContextCompat.getDrawable(context, resId);
        return this;
    }

    /**
     * set error image drawable
     *
     * @param drawable see drawable
     * @return this
     */
    public BaseAvatarImageView setErrorDrawable(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    /**
     * set fill color
     *
     * @param color as name
     * @return this
     */
    public BaseAvatarImageView setFillColor(int color) {
        fillColor = color;
        return this;
    }

    public BaseAvatarImageView setFillColorRes(int colorRes) {
        fillColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public BaseAvatarImageView setAllColors(int color) {
        normalColor = color;
        pressedColor = color;
        selectedColor = color;
        disabledColor = color;
        return this;
    }

    public BaseAvatarImageView setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
        return this;
    }

    public BaseAvatarImageView setDisabledColorRes(int disabledColorRes) {
        this.disabledColor = ContextCompat.getColor(context, disabledColorRes);
        return this;
    }

    public BaseAvatarImageView setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public BaseAvatarImageView setNormalColorRes(int normalColorRes) {
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        return this;
    }

    public BaseAvatarImageView setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
        return this;
    }

    public BaseAvatarImageView setPressedColorRes(int pressedColorRes) {
        this.pressedColor = ContextCompat.getColor(context, pressedColorRes);
        return this;
    }

    public BaseAvatarImageView setAllColorsRes(int colorRes) {
        return setAllColors(ContextCompat.getColor(context, colorRes));
    }

    public BaseAvatarImageView setPressedColorRaw(int val) {
        pressedColor = val;
        return this;
    }

    public BaseAvatarImageView setPressedColorResId(int res) {
        pressedColor = ContextCompat.getColor(context, res);
        return this;
    }

    public BaseAvatarImageView setColors(int normal, int pressed, int selected, int disabled) {
        normalColor = normal;
        pressedColor = pressed;
        selectedColor = selected;
        disabledColor = disabled;
        return this;
    }

    public BaseAvatarImageView setColorsRes(int normalRes, int pressedRes, int selectedRes, int disabledRes) {
        normalColor = ContextCompat.getColor(context, normalRes);
        pressedColor = ContextCompat.getColor(context, pressedRes);
        selectedColor = ContextCompat.getColor(context, selectedRes);
        disabledColor = ContextCompat.getColor(context, disabledRes);
        return this;
    }

    /**
     * set stroke width
     *
     * @param width size in px
     * @return this
     */
    public BaseAvatarImageView setStrokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    /**
     * set stroke width
     *
     * @param widthRes xml dimension res id
     * @return this
     */
    public BaseAvatarImageView setStrokeWidthRes(int widthRes) {
        strokeWidth = context.getResources().getDimensionPixelSize(widthRes);
        return this;
    }

    /**
     * set the image resource
     *
     * @param resId  drawable id
     * @return this
     */
    public BaseAvatarImageView setResId(int resId) {
        // Clearing url makes update() and loadImage() use this resource.
        this.resId = resId;
        url = null;
        return this;
    }

    /**
     * set the avatar url
     *
     * @param url image url
     * @return this
     */
    public BaseAvatarImageView setUrl(String url) {
        this.url = url;
        // Resetting resId lets this url win in update() and loadImage().
        this.resId = -1;
        return this;
    }

    /**
     * set the default text in image
     *
     * @param text a text
     * @return this
     */
    public BaseAvatarImageView setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * set the image transformation
     *
     * @param transformation a bitmap transformation
     * @return this
     */
    public BaseAvatarImageView setTransformation(BitmapTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * Runs inside the superclass constructor, so a subclass override runs before that subclass's
     * own field initializers.
     */
    protected void init(Context context) {
        this.context = context;
    }

    /* load image by res or url */
    protected void loadImage() {
        // Same priority as update(): a positive resId is used before url.
        if (resId > 0) {
            // Placeholder, error drawable and transformation are each added only when set, and D
            // is called with this view last, after all of them.
            BitmapTypeRequest<Integer> drawableTypeRequest = Glide.with(context).load(resId).asBitmap();
            if (placeholder != null) {
                drawableTypeRequest.placeholder(placeholder);
            }
            if (errorDrawable != null) {
                drawableTypeRequest.error(errorDrawable);
            }
            if (transformation != null) {
                drawableTypeRequest.transform(transformation);
            }
            drawableTypeRequest.into(BaseAvatarImageView.this);
        } else if (url != null) {
            BitmapTypeRequest<String> drawableTypeRequest = Glide.with(context).load(url).asBitmap();
            if (placeholder != null) {
                drawableTypeRequest.placeholder(placeholder);
            }
            if (errorDrawable != null) {
                drawableTypeRequest.error(errorDrawable);
            }
            if (transformation != null) {
                drawableTypeRequest.transform(transformation);
            }
            drawableTypeRequest.into(BaseAvatarImageView.this);
        }
    }
}
