/*
 * Shows one square slot that switches between a main icon, an alternative icon and a progress
 * spinner, inflated from ib_message_bt into this vertical, centered, clickable layout. The setters
 * only store drawables and the tint and return this for chaining. Nothing reaches the screen until
 * showIcon, showAltIcon or showProgress is called, and those swap which of the two child views is
 * visible. Every constructor runs init, so both child views exist once construction ends.
 */
package me.renrofen.libwidget.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import me.renrofen.libwidget.R;

public class IconProgressButton extends LinearLayout {

    private Context context;

    private ImageView iconView;

    private ProgressBar progressBar;

    private Drawable icon;

    /**
     * -1 means no tint: showIcon and showAltIcon then set the stored drawable as it is instead of
     * wrapping and tinting it.
     */
    private int tintColor = -1;

    private Drawable altIcon;

    public IconProgressButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all constructors; it attaches the inflated children to this view and looks them
     * up, so the other methods rely on it having run.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.ib_sel_bg_ripple_trans_black);
        setClickable(true);
        LayoutInflater.from(this.context).inflate(R.layout.ib_message_bt, this, true);
        iconView = (ImageView) findViewById(R.id.ib_icon);
        progressBar = (ProgressBar) findViewById(R.id.ib_progress);
    }

    // 设置按钮背景
    public IconProgressButton setBgRes(int resId) {
        setBackgroundResource(resId);
        return this;
    }

    // 设置正常图标
    public IconProgressButton setIconRes(int resId) {
        // Only stores the drawable; the icon view is unchanged until showIcon is called, so call
        // this before showIcon.
        icon = ContextCompat.getDrawable(context, resId);
        return this;
    }
    public IconProgressButton setIcon(Drawable drawable) {
        icon = drawable;
        return this;
    }

    // 设置图标着色
    public IconProgressButton setTint(int color) {
        // Stored only; it applies to whichever icon is shown next, through showIcon or
        // showAltIcon, and not to the one already on screen.
        this.tintColor = color;
        return this;
    }

    // 设置备用图标
    public IconProgressButton setAltIconRes(int resId) {
        altIcon = ContextCompat.getDrawable(context, resId);
        return this;
    }
    public IconProgressButton setAltIcon(Drawable drawable) {
        altIcon = drawable;
        return this;
    }

    // 设置按钮尺寸
    public IconProgressButton setSize(int pixel) {
        // Casts to RelativeLayout.LayoutParams, so the inflated layout must place the icon and
        // progress bar in a RelativeLayout, or this throws ClassCastException. Both views get the
        // same square size, e.g. 48 gives a 48x48 icon and a 48x48 spinner, so switching between
        // them does not resize the button.
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.width = pixel;
        iconParams.height = pixel;
        iconView.requestLayout();
        RelativeLayout.LayoutParams progParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progParams.width = pixel;
        progParams.height = pixel;
        progressBar.requestLayout();
        return this;
    }

    // 显示主要图标
    public void showIcon() {
        progressBar.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        // The tint is applied again on each call through a fresh wrapper, so a setTint made
        // between calls shows up the next time this runs.
        if (tintColor != -1) {
            Drawable friendIcon = DrawableCompat.wrap(icon);
            DrawableCompat.setTintList(friendIcon, ColorStateList.valueOf(tintColor));
            iconView.setImageDrawable(friendIcon);
        } else {
            iconView.setImageDrawable(icon);
        }
    }

    // 显示进度条
    public void showProgress() {
        // Shows the spinner instead of the icon; the stored icons are kept, so showIcon or
        // showAltIcon can bring either one back later.
        progressBar.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    // 显示备用图标
    public void showAltIcon() {
        // Same steps as showIcon but with altIcon, so the tint rule and setter order are the same.
        progressBar.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        if (tintColor != -1) {
            Drawable friendIcon = DrawableCompat.wrap(altIcon);
            DrawableCompat.setTintList(friendIcon, ColorStateList.valueOf(tintColor));
            iconView.setImageDrawable(friendIcon);
        } else {
            iconView.setImageDrawable(altIcon);
        }
    }

    public IconProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IconProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
