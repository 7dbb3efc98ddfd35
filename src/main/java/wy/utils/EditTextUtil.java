/*
 * Moves focus to a text field and asks the input method to show the keyboard for it.
 */
package wy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * Focuses editText and shows the soft keyboard for it.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // Focus comes first because the input method shows the keyboard only for the focused view.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request that the system may decline, so the keyboard may not appear.
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
