package me.renrofen.libwidget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/**
 * A button of an icon and a text side by side, set up by chained calls.
 */
public class ImageTxtButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public ImageTxtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView);
        addView(textView);
    }

    public ImageTxtButton text(String text) {
        textView.setText(text);
        return this;
    }

    public ImageTxtButton icon(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    /**
     * The icon at the library's middle icon size.
     */
    public ImageTxtButton iconStyle() {
        int size = getResources().getDimensionPixelSize(R.dimen.ib_icon_middle);
        iconView.setLayoutParams(new LayoutParams(size, size));
        return this;
    }

    /**
     * The text at the library's middle size and dark colour, apart from the icon.
     */
    public ImageTxtButton textStyle() {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ib_txt_middle));
        textView.setTextColor(getResources().getColor(R.color.ib_txt_dark_l1));
        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.ib_item_h_space_small), 0, 0, 0);
        return this;
    }

    public ImageTxtButton background(int backgroundRes) {
        setBackgroundResource(backgroundRes);
        return this;
    }

    public void apply() {
        requestLayout();
        invalidate();
    }
}
