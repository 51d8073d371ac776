package me.renrofen.libwidget.placeholder;

import android.content.Context;
import android.widget.FrameLayout;

import me.renrofen.libwidget.R;

public class NetErrorStateView extends EmptyView {
    public NetErrorStateView(Context context, FrameLayout parent) {
        super(context, parent, R.string.ib_state_net_error);
    }
}
