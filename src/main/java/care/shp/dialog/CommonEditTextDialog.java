/*
 * Edits a name limited to 12 UTF-8 bytes. The field is prefilled from PreferencesUtil.getBandName
 * and a counter shows the byte length, turning red past 12. The right button passes the text to
 * the listener only when it is non-empty and within the limit; otherwise the dialog stays open.
 * The left button, and cancelling, report onLeftClick. The title is always the enter_band_name
 * string, and message fills the explanation line.
 */
package care.shp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IEditTextListener;

import java.io.UnsupportedEncodingException;

public class CommonEditTextDialog extends Dialog {
    private IEditTextListener listener;
    /**
     * Defaults to false; only onBackPressed reads it.
     */
    private boolean cancelOnBack;
    private String leftText = "";
    private String rightText = "";
    private String message = "";
    private Context context;

    /**
     * Leaves listener null and the texts empty.
     */
    public CommonEditTextDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommonEditTextDialog(Context context, String leftText, String rightText, String message, IEditTextListener listener) {
        super(context);
        this.context = context;
        this.leftText = leftText;
        this.rightText = rightText;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4F;
        if (getWindow() != null)
            this.getWindow().setAttributes(params);
        this.setContentView(R.layout.dialog_common_edit_text);
        initViews();
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.enter_band_name);
        TextView tvExplanation = findViewById(R.id.tv_explain);
        tvExplanation.setText(message);
        final TextView countView = findViewById(R.id.tv_count);
        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);
        final EditText editText = findViewById(R.id.ed_bandname);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Counts bytes, not characters: 12 ASCII letters fit, while each Hangul
                    // syllable takes 3 bytes, so 4 fit (12) and a 5th (15) turns the counter red.
                    byte[] utf8Bytes = editText.getText().toString().getBytes("utf-8");
                    if (utf8Bytes.length > 12) {
                        countView.setTextColor(ContextCompat.getColor(context, R.color.color_FF4A4A));
                        countView.setText(String.format(CommonUtil.getLocale(),"12byte 초과 입력불가 ( %dbyte )",utf8Bytes.length));
                    } else {
                        countView.setTextColor(ContextCompat.getColor(context, R.color.color_bottom_menu));
                        countView.setText(String.format(CommonUtil.getLocale(),"( %dbyte )",utf8Bytes.length));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Set after the watcher is attached so the counter reflects the prefilled text right away.
        editText.setText(PreferencesUtil.getBandName(context));
        editText.requestFocus();
        // Puts the cursor at the end of the prefilled text.
        editText.setSelection(editText.getText().length());
        btnRight.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(leftText);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onLeftClick();
                CommonEditTextDialog.this.dismiss();
            }
        });
        btnRight.setText(rightText);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a listener, text within 12 bytes and non-empty text; if any check fails
                // the click does nothing and the dialog stays open.
                if (listener != null && !CommonUtil.isByteLengthUp(editText.getText().toString(), 12, "utf-8") && !TextUtils.isEmpty(editText.getText().toString())) {
                    listener.onRightClick(editText.getText().toString());
                    CommonEditTextDialog.this.dismiss();
                }
            }
        });
        // Runs only on cancel(), not on the buttons' dismiss(), so onLeftClick is not reported
        // twice.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onLeftClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overrides without calling super, so back only cancels, and through the cancel listener
        // reports onLeftClick, when cancelOnBack is true; otherwise back is ignored.
        if (cancelOnBack) this.cancel();
    }
}
