/*
 * Forwards every text change to a callback as the whole current text, converted to a String; the
 * before and after hooks do nothing.
 */
package ui.custom.view.edittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ClearTextWatcher implements TextWatcher {
    private final EditText editText;
    private final ClearTextWatcher.TextChangeCallback callback;

    public ClearTextWatcher(EditText editText, ClearTextWatcher.TextChangeCallback clearCallback) {
        this.editText = editText;
        this.callback = clearCallback;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on each edit, including one that empties the field, in which case the callback
        // gets an empty string.
        this.callback.onTextChange(s.toString());
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable editable) {
    }

    public interface TextChangeCallback {
        void onTextChange(String txt);
    }
}
