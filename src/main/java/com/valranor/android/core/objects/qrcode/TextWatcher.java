/*
 * Keeps an EditText to at most two digits after the decimal point by removing trailing characters
 * as soon as more appear. It reacts only in onTextChanged and writes the shortened text back to
 * the EditText passed to its constructor.
 */
package com.valranor.android.core.objects.qrcode;

import android.text.Editable;
import android.widget.EditText;

public class TextWatcher implements android.text.TextWatcher {

    private EditText mEditText;

    public TextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 删除“.”后面超过2位后的数据
        int dotIndex = s.toString().indexOf(".");
        // dotIndex > 0 skips text with no dot or a dot at index 0, and length > dotIndex + 3 means
        // three or more characters follow the dot.
        if (dotIndex > 0 && s.length() > dotIndex + 3) {
            if (s.toString().substring(dotIndex + 1, s.length()).length() > 2) {
                // For "12.345" the dot is at 2, the length 6 is more than 5 and three characters
                // follow, so the text becomes "12.34". setText runs the watchers again, so pasted
                // "12.3456" is cut one character per pass until two decimals remain.
                mEditText.setText(s.toString().substring(0, s.length() - 1));
                // Puts the cursor back at the end, because setText would otherwise move it.
                mEditText.setSelection(mEditText.getText().toString().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
