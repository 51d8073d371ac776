/*
 * A dialog fragment docked at the bottom of the screen that offers four share buttons and reports
 * the tapped one to its host. onAttach takes the host activity as the ShareListener when it
 * implements that interface. onCreateDialog then inflates the layout and calls bindViews, which
 * routes every button to one shared click listener. That listener turns the view id into a
 * CHANNEL_ value, passes it to the listener if there is one, and closes the dialog. newInstance
 * stores the share type in the fragment arguments under SHARE_TYPE_KEY.
 */
package net.renretix.tomato.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renretix.tomato.R;

public class ShareDialog extends DialogFragment {

    public static final int TYPE_WEIBO      = 1;
    public static final int TYPE_QZONE      = 2;

    /**
     * Values passed to ShareListener.onChannelSelected, one for each button.
     */
    public static final int CHANNEL_WEIBO   = 1;
    public static final int CHANNEL_QZONE   = 2;
    public static final int CHANNEL_WEIXIN  = 3;
    public static final int CHANNEL_OTHER   = 4;

    public static final String SHARE_TYPE_KEY = "sharetype";

    /** 界面控件 */
    private TextView    titleView;

    /**
     * Implemented by the host activity. It receives one of the CHANNEL_ values, or 0 for an
     * unmapped view.
     */
    public interface ShareListener {
        /**
         * 指定分享渠道
         * @param channelId 频道ID
         */
        void onChannelSelected(int channelId);
    }

    /**
     * onAttach overwrites this, so a value assigned before attach is replaced. When it is null, a
     * click only closes the dialog.
     */
    public ShareListener    listener = null;

    /**
     * Needs the inflated layout. All four buttons share clickListener, which tells them apart by
     * view id.
     */
    private void bindViews(View wrapper) {
        titleView = (TextView) wrapper.findViewById(R.id.tv_title);
        titleView.setText(R.string.title_share_chooser);

        /** 微博分享 */
        ImageButton weiboButton = (ImageButton) wrapper.findViewById(R.id.ibt_share_weibo);
        ImageButton qzoneButton = (ImageButton) wrapper.findViewById(R.id.ibt_share_qzone);
        ImageButton weixinButton = (ImageButton) wrapper.findViewById(R.id.ibt_share_weixin);
        ImageButton otherButton = (ImageButton) wrapper.findViewById(R.id.ibt_share_other);

        weiboButton.setOnClickListener(clickListener);
        qzoneButton.setOnClickListener(clickListener);
        weixinButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
    }

    /**
     * channelId starts at 0 and keeps that value for any view id outside the four cases.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int channelId = 0;
            switch (view.getId()) {
                case R.id.ibt_share_weibo:
                    channelId = CHANNEL_WEIBO;
                    break;
                case R.id.ibt_share_qzone:
                    channelId = CHANNEL_QZONE;
                    break;
                case R.id.ibt_share_weixin:
                    channelId = CHANNEL_WEIXIN;
                    break;
                case R.id.ibt_share_other:
                    channelId = CHANNEL_OTHER;
                    break;
            }
            if (null != listener) {
                listener.onChannelSelected(channelId);
            }
            // Every click closes the dialog, whether or not a listener is set.
            dismiss();
        }
    };

    /**
     * The type goes into the arguments bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static ShareDialog newInstance(int type) {
        ShareDialog fragment = new ShareDialog();
        Bundle args = new Bundle();
        args.putInt(SHARE_TYPE_KEY, type);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // With a null root, the layout's own root params are dropped, and the window layout set
        // below decides the size.
        final View wrapper = inflater.inflate(R.layout.dialog_share_plateform_chooser, null);

        bindViews(wrapper);

        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(wrapper);
        // Docks the dialog at the bottom, full width and as tall as its content.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A fully transparent window background, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // dialog内容区域进出动画
        dialog.getWindow().setWindowAnimations(R.style.fgd_bottom_ani);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement ShareListener,
        // and that leaves the listener null.
        try {
            listener = (ShareListener) activity;
        } catch (Exception e) {
            listener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
