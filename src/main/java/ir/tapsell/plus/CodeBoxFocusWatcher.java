/*
 * Keeps a row of single-character code boxes moving as the user types or erases.
 */
package ir.tapsell.plus;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Moves the focus through the code boxes: forward when a digit is typed, back when one is erased. */
public final class CodeBoxFocusWatcher implements TextWatcher {
    public final EditText box;
    public final EditText[] boxes;

    public CodeBoxFocusWatcher(EditText box, EditText[] boxes) {
        this.box = box;
        this.boxes = boxes;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The box's index is searched for on every change. A box not in the array gives -1, and
        // typing one character into it then moves focus to boxes[0].
        int index = java.util.Arrays.asList(boxes).indexOf(box);
        // For example, with 4 boxes, filling box 3 keeps the focus there, and emptying box 0 keeps
        // the focus on box 0.
        if (s.length() == 1 && index < boxes.length - 1) {
            boxes[index + 1].requestFocus();
        } else if (s.length() == 0 && index > 0) {
            boxes[index - 1].requestFocus();
        }
    }
}
