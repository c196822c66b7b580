/*
 * An EditText that tells an optional KeyboardListener when the back key reaches it before the
 * input method handles it, the point where back would close the soft keyboard. The key is then
 * still passed to the default handling, so the keyboard closes as usual.
 */
package care.shp.services.dashboard.meal.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MealEditTextView extends EditText {
    private KeyboardListener keyboardListener;

    public MealEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardListener != null)
                keyboardListener.onHideKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public interface KeyboardListener {
        void onHideKeyboard();
    }
}
