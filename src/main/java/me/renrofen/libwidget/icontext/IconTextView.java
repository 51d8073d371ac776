/*
 * Lays out an icon followed by a line of text, both centered vertically in a horizontal row built
 * in code. init creates the two children, sets a default information icon, then applies the small
 * size and light theme, so a new view is already usable. The size methods change the icon's square
 * size, the text size and the gap before the text. The color and theme methods tint whatever
 * drawable the icon view holds at that moment, so an icon set later is not tinted until one of
 * them is called again. Every setter returns this for chaining.
 */
package me.renrofen.libwidget.icontext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import d.d.a.c_2;
import me.renrofen.libwidget.R;

public class IconTextView extends LinearLayout {

	private Context context = null;

	private TextView textView=null;

	private ImageView iconView=null;

	/**
	 * Called from every constructor; the order matters because setLightTheme tints the drawable
	 * already in the icon view, so the default icon has to be set before it.
	 */
	private void init(Context context) {
		this.context = context;

		this.setGravity( Gravity.CENTER_VERTICAL );
		this.setOrientation( LinearLayout.HORIZONTAL);

		iconView = new ImageView(this.context);
		// FIT_XY stretches the drawable to the view's bounds; the size methods set those bounds to
		// a square, so a square drawable keeps its shape.
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		iconView.setAdjustViewBounds(true);
		LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		this.addView( iconView, iconParams );

		textView = new TextView(this.context);
		LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0,0,0,0);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		this.addView( textView, textParams );
		// Center the glyphs inside the text view as well as the view in the row, so text taller
		// than the icon still lines up with its middle.
		textView.setGravity( Gravity.CENTER_VERTICAL );

		setIcon( new c_2(this.context)
				.v(GoogleMaterial.Icon.gmd_info)
				.g( ContextCompat.getColor(this.context, R.color.ib_icon_dark_l2) )
				.b0( R.dimen.ib_icon_small) );
        setSmallSize();
        setLightTheme();
	}

	/** 设置尺寸 **/
	public IconTextView setSmallSize(){
		// Casts to LinearLayout.LayoutParams, which holds because init added both children to this
		// LinearLayout with that type.
		LayoutParams params = (LayoutParams) iconView.getLayoutParams();
		// Width and height use the same dimension, so the icon is always square; the text size
		// below is passed with unit 0, which is pixels in TypedValue.
		params.height =  context.getResources().getDimensionPixelOffset( R.dimen.ib_icon_small );
		params.width =  context.getResources().getDimensionPixelOffset( R.dimen.ib_icon_small );
		iconView.invalidate();
		iconView.requestLayout();

		LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
		textParams.setMargins( context.getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_smaller), 0, 0,0 );
		textView.setTextSize(0, context.getResources().getDimensionPixelSize( R.dimen.ib_txt_small ) );
		textView.invalidate();
		textView.requestLayout();

		return this;
	}
	/**
	 * Same steps as setSmallSize but with the smaller dimensions for the icon, the gap and the
	 * text.
	 */
	public IconTextView setSmallerSize(){
		LayoutParams params = (LayoutParams) iconView.getLayoutParams();
		params.height =  context.getResources().getDimensionPixelOffset( R.dimen.ib_icon_smaller );
		params.width =  context.getResources().getDimensionPixelOffset( R.dimen.ib_icon_smaller );
		iconView.invalidate();
		iconView.requestLayout();

		LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
		textParams.setMargins( context.getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_smallest), 0, 0,0 );
		textView.setTextSize(0, context.getResources().getDimensionPixelSize( R.dimen.ib_txt_smaller ) );
		textView.invalidate();
		textView.requestLayout();

		return this;
	}
    /**
     * Uses the middle icon and text sizes but keeps the same gap before the text as setSmallSize.
     */
    public IconTextView setMiddleSize(){
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.height =  context.getResources().getDimensionPixelOffset( R.dimen.ib_icon_middle );
        params.width =  context.getResources().getDimensionPixelOffset( R.dimen.ib_icon_middle );
        iconView.invalidate();
        iconView.requestLayout();

        LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
        textParams.setMargins( context.getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_smaller), 0, 0,0 );
        textView.setTextSize(0, context.getResources().getDimensionPixelOffset( R.dimen.ib_txt_middle ) );
        textView.invalidate();
        textView.requestLayout();

        return this;
    }

	/** 设置颜色 **/
	public IconTextView setColors(int txtColor, int iconColor){
		// Text and icon take different colors here; setColor below uses one color for both.
		textView.setTextColor(txtColor);
		Drawable iconDrawable = DrawableCompat.wrap( iconView.getDrawable() );
		if ( iconDrawable != null ){
			iconDrawable = DrawableCompat.wrap(iconDrawable);
			// mutate gives this drawable its own state, so the tint does not spread to other views
			// that loaded the same resource.
			iconDrawable.mutate();
			DrawableCompat.setTint(iconDrawable, iconColor);
		}

		return this;
	}
	public IconTextView setColor(int txtColor){
		textView.setTextColor(txtColor);
		// If no drawable is set, only the text color changes and the null check skips the tint.
		Drawable iconDrawable = iconView.getDrawable();
		if ( iconDrawable != null ){
			iconDrawable = DrawableCompat.wrap(iconDrawable);
			iconDrawable.mutate();
			DrawableCompat.setTint(iconDrawable, txtColor);
		}

		return this;
	}
    /**
     * Light theme: light text and icon colors from resources; like the color setters it tints only
     * the drawable present now.
     */
    public IconTextView setLightTheme(){
        textView.setTextColor( ContextCompat.getColor(context, R.color.ib_txt_light_l2) );
        Drawable iconDrawable = iconView.getDrawable();
        if ( iconDrawable != null ){
            iconDrawable = DrawableCompat.wrap(iconDrawable);
            iconDrawable.mutate();
            DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(context, R.color.ib_icon_light_l2));
        }
        return this;
    }
    /**
     * Dark counterpart of setLightTheme; call it after setIcon or setIconRes so the new icon is
     * tinted too.
     */
    public IconTextView setDarkTheme(){
        textView.setTextColor( ContextCompat.getColor(context, R.color.ib_txt_dark_l2) );
        Drawable iconDrawable = iconView.getDrawable();
        if ( iconDrawable != null ){
            iconDrawable = DrawableCompat.wrap(iconDrawable);
            iconDrawable.mutate();
            DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(context, R.color.ib_icon_dark_l2));
        }
        return this;
    }

	/** 设置文字 **/
	public IconTextView setTextRes( int resId ){
		textView.setText(resId);
		return this;
	}
	public IconTextView setText( String string ){
		textView.setText( string );
		return this;
	}

	/** 设置图标 **/
	public IconTextView setIconRes( int resId ){
		// Replaces the drawable without tinting it; call a color or theme method afterwards to
		// tint the new icon.
		iconView.setImageResource( resId );
		return this;
	}
	public IconTextView setIcon( Drawable drawable ){
		iconView.setImageDrawable( drawable );
		return this;
	}

	public IconTextView(Context context) {
		super(context);
		init( context );
	}

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context );
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context );
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init( context );
    }
}
