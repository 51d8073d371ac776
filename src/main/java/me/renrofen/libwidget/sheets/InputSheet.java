/*
 * Turns the base sheet into a one-line text prompt. The caller sets text, hint, limits and a
 * listener, then calls showSheet, which builds a fresh EditText into the content area before the
 * base animation runs. When the slide-in ends, onShown focuses the field and raises the keyboard;
 * the button bar or the keyboard's done or enter action leads to submit, which checks the trimmed
 * input, dismisses, and reports it only when it changed. Dismissing hides the keyboard first.
 */
package me.renrofen.libwidget.sheets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;

public class InputSheet extends BottomSheet {

    private EditText inputView;
    /**
     * The starting text; it prefills the field on each showSheet and is the old value compared
     * with the input in submit.
     */
    private String text = "";
    private String hint = "";
    /**
     * Counted against the trimmed input; there is no limit while typing, only a toast at submit.
     */
    private int maxLength = 200;
    private boolean allowEmpty = false;
    protected InputListener listener = null;

    public InputSheet( Context context, FrameLayout vSheetContainer ) {
        super( context, vSheetContainer );
    }

    @Override
    protected void initView() {
        super.initView();
        this.contentView.setBackgroundColor(Color.WHITE);
        this.setSheetHeightRes(R.dimen.ib_sheet_height_small);
    }

    public interface InputListener{
        void onSubmit( int requestCode, String oldText, String newText );
    }

    public InputSheet setAllowEmpty( boolean allow ){
        this.allowEmpty = allow;
        return this;
    }

    public InputSheet setText( String text ){
        this.text = text;
        return this;
    }

    public InputSheet setListener( InputListener listener ){
        this.listener = listener;
        return this;
    }

    public InputSheet setHintRes( int resId ){
        this.hint = this.context.getString(resId);
        return this;
    }

    public InputSheet setHint( String hint ){
        this.hint = hint;
        return this;
    }

    public InputSheet setMaxLength( int length ){
        this.maxLength = length;
        return this;
    }

    @Override
    public BottomSheet dismiss() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // inputView exists only after showSheet, so dismiss needs showSheet to have run first.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        return super.dismiss();
    }

    @Override
    protected void onShown(){
        // Called when the slide-in finishes, so the keyboard opens once the field is in its final
        // place; the cursor goes to the end of the prefilled text.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
        inputView.setSelection(text.length());
        super.onShown();
    }

    @Override
    protected void onItemSelected(int position) {
        super.onItemSelected(position);
        // Position 0 closes without submitting; any other position submits.
        if ( position == 0 ){
            dismiss();
        } else {
            submit();
        }
    }

    private void submit() {
        // Trimmed first, so only spaces counts as empty, and both the length check and the change
        // check see the trimmed value.
        String inputStr = inputView.getText().toString().trim();
        if (!allowEmpty && StringUtil.isEmpty(inputStr)) {
            Toast.makeText(this.context, R.string.ib_empty_input, Toast.LENGTH_SHORT).show();
            return;
        } else if (inputStr.length() > maxLength) {
            Toast.makeText(this.context, this.context.getString(R.string.ib_input_max_character_tip, maxLength), Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        // Dismisses even when nothing changed, but the listener is called only when the value
        // differs; e.g. text "abc" and input " abc " trims to "abc", so no call.
        if (!inputStr.equals(text)) {
            listener.onSubmit( requestCode, text, inputStr );
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            // 回车或完成时提交. A hardware Enter comes as a key down and a key up; only the down
            // submits.
            if ((actionId == EditorInfo.IME_NULL
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
                    || actionId == EditorInfo.IME_ACTION_DONE ) {
                submit();
            } else {
                return true;
            }
            return true;
        }
    };

    /** 每次显示时重新创建输入框 */
    @Override
    public BottomSheet showSheet(){

        // A new EditText each time, so nothing typed in an earlier showing carries over; text and
        // hint are read here, so set them before showSheet.
        inputView = new EditText(context);
        inputView.setTextColor( ContextCompat.getColor(context, R.color.ib_txt_dark_l1) );
        inputView.setHintTextColor( ContextCompat.getColor(context, R.color.ib_txt_dark_l2) );
        inputView.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.ib_txt_big));

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize( R.dimen.ib_item_v_space_big );
        inputParams.setMargins(margin,0,margin,0);

        contentView.setGravity(Gravity.CENTER_VERTICAL);
        // Clears the previous field before adding the new one, so the content area only ever holds
        // one input.
        contentView.removeAllViews();
        contentView.addView( inputView, inputParams );

        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setText(text);
        inputView.setHint(hint);
        inputView.setOnEditorActionListener( editorActionListener );

        return super.showSheet();
    }
}
