package me.renrofen.libwidget.placeholder;

import android.content.Context;
import android.widget.FrameLayout;

import me.renrofen.libwidget.R;

public class EmptyStateView extends EmptyView {
    public EmptyStateView(Context context, FrameLayout parent) {
        super(context, parent, R.string.ib_state_empty);
    }
}
