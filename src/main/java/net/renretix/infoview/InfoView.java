package net.renretix.infoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading overlay: a spinner and a line of text over what lies below it.
 */
public class InfoView extends FrameLayout {
    private final TextView textView;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        box.addView(textView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        setVisibility(View.GONE);
    }

    public InfoView showLoadingRes(int textRes) {
        textView.setText(textRes);
        setVisibility(View.VISIBLE);
        return this;
    }

    public InfoView setTranslucentBackground() {
        setBackgroundColor(0x88000000);
        return this;
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
