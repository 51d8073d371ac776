/*
 * Builds a clickable list row with a ripple background and a minimum height: on the left is a
 * container of fixed width with a left margin, holding a centered icon, and after it a title text
 * view. Because the container's width is fixed, icons of different widths still start their titles
 * at the same place across rows. The setters change the icon, its width or the title and return
 * this for chaining; every constructor runs init to build the children.
 */
package me.renrofen.libwidget.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

public class ImageTextItem extends LinearLayout {

	private Context context;

	private ImageView iconView=null;

	private TextView titleView=null;

	/**
	 * Runs from every constructor; the background, minimum height and children are all created
	 * here, so none of them come from XML attributes.
	 */
	private void init(Context context) {
		this.context = context;

		setClickable( true );
		setBackgroundResource(R.drawable.ib_sel_bg_ripple_trans_black);

		setOrientation( HORIZONTAL );
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight( getResources().getDimensionPixelOffset(R.dimen.ib_clickable_height_default) );

		LinearLayout iconContainer = new LinearLayout(this.context);
		iconContainer.setOrientation( VERTICAL );
		iconContainer.setGravity( Gravity.CENTER );
		// The container's width is ib_icon_bigger whatever the icon's width, so titles in stacked
		// rows line up even when the icons differ.
		LayoutParams container = new LayoutParams( getResources().getDimensionPixelSize( R.dimen.ib_icon_bigger ) , ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setMargins( getResources().getDimensionPixelOffset( R.dimen.ib_edge_middle ), 0,0,0 );
		addView( iconContainer, container );

		iconView = new ImageView(this.context);
		// With adjustViewBounds the icon keeps its aspect ratio when its width is changed by
		// setIconWidth, since its height still wraps the content.
		iconView.setAdjustViewBounds( true );
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconContainer.addView( iconView, params );

		titleView = new TextView(this.context);
		titleView.setTextColor( ContextCompat.getColor(this.context, R.color.ib_txt_dark_l1) );
		// Unit 0 is pixels in TypedValue, so the dimension is used as it resolves without further
		// scaling.
		titleView.setTextSize(0, getResources().getDimensionPixelOffset(R.dimen.ib_txt_middle) );
		LayoutParams textParams =  new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.setMargins( getResources().getDimensionPixelOffset( R.dimen.ib_item_h_space_small ), 0,0,0 );
		addView( titleView, textParams );
	}

	/** 设置图标 **/
	public ImageTextItem setIconRes(int resId ){
		iconView.setImageResource( resId );
		return this;
	}
	public ImageTextItem setIcon(Drawable drawable){
		iconView.setImageDrawable( drawable );
		return this;
	}
	/**
	 * Changes only the icon's width inside its fixed-width container; the container and the title
	 * position stay the same.
	 */
	public ImageTextItem setIconWidth( int width ){
		LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
		layoutParams.width = width;

		iconView.requestLayout();
		return this;
	}

	/** 设置文字 **/
	public ImageTextItem setTextRes( int resId ){
		titleView.setText( resId );
		return this;
	}
	public ImageTextItem setText( String string ){
		titleView.setText( string );
		return this;
	}

	public ImageTextItem(Context context) {
		super(context);
		init( context );
	}

    public ImageTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context );
    }

    public ImageTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context );
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageTextItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init( context );
    }
}
