package me.renrofen.libwidget.placeholder;

import android.content.Context;
import android.widget.FrameLayout;

import me.renrofen.libwidget.R;

public class ErrorStateView extends EmptyView {
    public ErrorStateView(Context context, FrameLayout parent) {
        super(context, parent, R.string.ib_state_error);
    }
}
