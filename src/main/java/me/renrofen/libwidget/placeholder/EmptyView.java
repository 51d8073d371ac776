package me.renrofen.libwidget.placeholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/**
 * A state shown in place of a list, added hidden to the given frame: a text and an action button.
 * This one says that the list is loading; the other states extend it with their own text.
 */
public class EmptyView {
    private final Button actionButton;

    public EmptyView(Context context, FrameLayout parent) {
        this(context, parent, R.string.ib_state_loading);
    }

    protected EmptyView(Context context, FrameLayout parent, int textRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText(textRes);
        layout.addView(textView);
        actionButton = new Button(context);
        actionButton.setText(R.string.ib_state_action);
        layout.addView(actionButton);
        layout.setVisibility(View.GONE);
        parent.addView(layout);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
