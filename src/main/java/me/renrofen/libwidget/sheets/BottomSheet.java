/*
 * Hosts a titled sheet panel inside a caller-supplied FrameLayout that serves as a dimmed mask,
 * and animates it in and out. The constructor inflates the panel once through initView; showSheet
 * re-adds it to the container and runs show2, which fades the container in and slides the panel
 * up, while dismiss runs hide, which does the reverse and empties the container when the slide
 * ends. The four animators are created lazily and reused, and each direction cancels the other, so
 * a quick dismiss after show, or the reverse, continues from the current alpha and offset.
 * Subclasses hook in through initView, onItemSelected and onShown.
 */
package me.renrofen.libwidget.sheets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import d.d.a.c_2;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.buttons.ImageTxtButtonsBar;

public class BottomSheet {

    protected Context context = null;
    /**
     * Caller-owned FrameLayout that becomes the dimmed mask; showSheet and hide both empty it, so
     * it must hold nothing else.
     */
    protected FrameLayout container = null;
    protected LinearLayout sheetView = null;
    protected LinearLayout contentView = null;
    protected String title = null;
    protected TextView titleView;
    protected ImageButton closeButton;
    /**
     * Stays -1 unless setRequestCode is called; subclasses hand it back to their listeners so one
     * callback can tell sheets apart.
     */
    protected int requestCode = -1;
    /**
     * Panel height in pixels, used both for the panel's layout height and as the off-screen
     * translationY the slides start or end at; e.g. 600 makes the sheet slide from 600 to 0 on
     * show.
     */
    protected int sheetHeight;
    protected int gravity = Gravity.BOTTOM;
    protected ImageTxtButtonsBar buttonBar;

    /**
     * Created on first use and kept; show2 and hide reset their start and end values before each
     * start, so a height changed after creation is still picked up.
     */
    private ObjectAnimator showAlphaAnimator = null;
    private ObjectAnimator showSlideAnimator = null;
    private ObjectAnimator hideAlphaAnimator = null;
    private ObjectAnimator hideSlideAnimator = null;

    /**
     * initView is called from here, so an overriding initView runs before the subclass's own field
     * initializers; it must not rely on subclass fields.
     */
    public BottomSheet(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        initView();
    }

    /**
     * Set on the container only once the show slide ends, so a tap on the mask during the entrance
     * animation does not dismiss.
     */
    private View.OnClickListener maskClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ib_close) {
                dismiss();
            }
        }
    };

    // 隐藏底部栏
    private void hide() {

        // The fade-out listener is empty; all cleanup is done by the slide listener, whose 300 ms
        // run outlasts this 200 ms fade.
        if (hideAlphaAnimator == null) {
            hideAlphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
            hideAlphaAnimator.setDuration(200);
            hideAlphaAnimator.setInterpolator(new DecelerateInterpolator());
            hideAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (hideSlideAnimator == null) {

            hideSlideAnimator = ObjectAnimator.ofFloat(sheetView, "translationY", 0f, sheetHeight);
            hideSlideAnimator.setDuration(300);
            hideSlideAnimator.setInterpolator(new DecelerateInterpolator());
            hideSlideAnimator.addListener(new Animator.AnimatorListener() {
                // onAnimationEnd follows a cancel too. A show that cancels the hide keeps the
                // sheet.
                private boolean canceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    canceled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The getParent check skips cleanup when the panel is no longer attached;
                    // cleanup also puts alpha back to 1 so the next showSheet starts from a known
                    // state.
                    if (!canceled && sheetView.getParent() != null) {
                        container.removeAllViews();
                        container.setClickable(false);
                        container.setOnClickListener(null);
                        container.setVisibility(View.GONE);
                        container.setAlpha(1f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Cancel any running show first, so its end listener sees canceled and neither installs
        // the mask click nor calls onShown.
        if (showAlphaAnimator != null && showAlphaAnimator.isRunning()) {
            showAlphaAnimator.cancel();
        }
        if (showSlideAnimator != null && showSlideAnimator.isRunning()) {
            showSlideAnimator.cancel();
        }

        if (!hideAlphaAnimator.isRunning()) {
            // Fade from the current alpha, e.g. 0.4 if a show was cut short, so the container does
            // not jump back to fully opaque.
            float alpha = container.getAlpha();
            hideAlphaAnimator.setFloatValues(alpha, 0f);
            hideAlphaAnimator.start();
        }

        if (!hideSlideAnimator.isRunning()) {
            // Slide from where the panel is now, e.g. 250 px down after a cut-short show, to
            // sheetHeight.
            float alpha = sheetView.getTranslationY();
            hideSlideAnimator.setFloatValues( alpha, sheetHeight);
            hideSlideAnimator.start();
        }
    }

    /** 显示底部栏 **/
    private void show2() {

        if (showAlphaAnimator == null) {
            showAlphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
            showAlphaAnimator.setDuration(200);
            showAlphaAnimator.setInterpolator(new DecelerateInterpolator());
            showAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The container was left INVISIBLE by showSheet; it becomes visible only as
                    // the fade starts, at the alpha set below.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (showSlideAnimator == null) {

            showSlideAnimator = ObjectAnimator.ofFloat(sheetView, "translationY", sheetHeight, 0f);
            showSlideAnimator.setDuration(300);
            showSlideAnimator.setInterpolator(new DecelerateInterpolator());
            showSlideAnimator.addListener(new Animator.AnimatorListener() {
                // onAnimationEnd follows a cancel too. A dismiss that cancels the show shows
                // nothing.
                private boolean canceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    canceled = false;
                    sheetView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // On a normal end the visibilities are set again and the mask becomes
                    // clickable; onShown runs only here, so it fires once per completed show.
                    if (!canceled && sheetView.getParent() != null) {
                        container.setVisibility(View.VISIBLE);
                        sheetView.setVisibility(View.VISIBLE);
                        container.setClickable(true);
                        container.setOnClickListener(maskClickListener);
                        onShown();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Cancel any running hide first, so its end listener does not empty the container under
        // the panel that is now coming in.
        if ( hideAlphaAnimator != null && hideAlphaAnimator.isRunning() ) {
            hideAlphaAnimator.cancel();
        }
        if ( hideSlideAnimator != null && hideSlideAnimator.isRunning() ) {
            hideSlideAnimator.cancel();
        }

        if (!showAlphaAnimator.isRunning()) {
            float alpha = container.getAlpha();
            // showSheet sets alpha to 1, so an alpha of 1 here means a fresh show and starts the
            // fade at 0; a smaller value, e.g. 0.4 from a canceled hide, fades from there.
            alpha = (alpha == 1f) ? 0f : alpha;
            showAlphaAnimator.setFloatValues(alpha, 1f);
            showAlphaAnimator.start();
        }

        if (!showSlideAnimator.isRunning()) {
            float alpha = sheetView.getTranslationY();
            // A translationY of 0 or less means the panel is in place or fresh, so it starts
            // off-screen at sheetHeight; e.g. 250 from a canceled hide slides the rest of the way
            // from 250.
            alpha = (alpha<=0) ? sheetHeight : alpha;
            showSlideAnimator.setFloatValues( alpha, 0);
            showSlideAnimator.start();
        }
    }

    /**
     * Returns at once; the container is emptied only when the hide slide ends, about 300 ms later.
     */
    public BottomSheet dismiss() {
        hide();
        return this;
    }

    /**
     * Runs once, from the constructor, so title, buttons and close icon are built once and reused
     * each time the sheet is shown. The height set first can be replaced by an override after
     * calling super.
     */
    protected void initView() {
        this.setSheetHeightRes( R.dimen.ib_sheet_height_default );

        // Inflated with no parent; showSheet attaches it to the container with its own layout
        // params each time.
        sheetView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ib_pop_sheet_base, null);
        contentView = (LinearLayout) sheetView.findViewById(R.id.lc_content);
        titleView = (TextView) sheetView.findViewById(R.id.tv_title);
        closeButton = (ImageButton) sheetView.findViewById(R.id.ib_close);

        Drawable drawable = new c_2(this.context)
                .v(GoogleMaterial.Icon.gmd_close)
                .g(ContextCompat.getColor(this.context, R.color.ib_icon_dark_l2))
                .b0( R.dimen.ib_icon_small);
        closeButton.setImageDrawable(drawable);

        buttonBar = (ImageTxtButtonsBar) sheetView.findViewById(R.id.buttonBar);
        // Adds a cancel button and then a confirm button, and routes their clicks to
        // onItemSelected through buttonListener, which is already set because field initializers
        // run before the constructor body.
        buttonBar.setShowDivider(true).addCancelButton().addConfirmButton().setDarkTheme().setListener( buttonListener ).build();

        closeButton.setOnClickListener( closeClickListener );
    }

    private ImageTxtButtonsBar.ButtonBarListener buttonListener = new ImageTxtButtonsBar.ButtonBarListener() {

        @Override
        public void onButtonClick(int position) {
            onItemSelected( position );
        }
    };

    /**
     * Empty hook; subclasses decide what each button position does.
     */
    protected void onItemSelected(int position) {

    }

    public BottomSheet setRequestCode( int requestCode ){
         this.requestCode = requestCode;
         return this;
    }

    /** 设置标题 **/
    public BottomSheet setTitleRes( int resId ){
        return setTitle(context.getString(resId));
    }
    /**
     * Also sets the title view at once, since it was created in initView.
     */
    public BottomSheet setTitle( String title ){
        this.title = title;
        titleView.setText(title);
        return this;
    }

    /**
     * Only stored; it takes effect on the next showSheet, which uses it for the panel's layout
     * height and the slide offsets.
     */
    public BottomSheet setSheetHeight( int height ){
        this.sheetHeight = height;
        return this;
    }
    public BottomSheet setSheetHeightRes( int heightRes ){
        return setSheetHeight( context.getResources().getDimensionPixelSize( heightRes ) );
    }

    /**
     * Empty hook, called only when a show slide finishes without being canceled.
     */
    protected void onShown(){
    }

    public BottomSheet showSheet(){
        if ( this.container == null ){
            throw  new NullPointerException("the vSheetContainer is null");
        }
        // Clears anything left from an earlier show, including this same panel, so addView below
        // does not find it still attached there.
        container.removeAllViews();
        // INVISIBLE with alpha 1 lets show2 tell a fresh show apart from one that interrupts a
        // hide, and keeps the container hidden until the fade starts.
        container.setVisibility( View.INVISIBLE );
        container.setAlpha( 1f );
        container.setBackgroundColor( ContextCompat.getColor(context, R.color.ib_layer_mask_light) );
        // The panel is sheetHeight tall and placed by gravity, which defaults to the bottom of the
        // container.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight, gravity);
        container.addView( sheetView, containerParams);
        sheetView.setVisibility(View.INVISIBLE);
        show2();
        return this;
    }
}
