/*
 * Normalises an edited link code in place as the user types. Each edit is cut to 64 input
 * characters, cleaned into at most ten upper-case characters, and split into a 5-dash-rest form.
 * The cursor is moved to the matching spot, and the result is published to the owner's
 * pendingCode. The updating flag keeps the watcher's own replacement from being processed again.
 */
package app.devicelink;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import app.log.MessagingHelpers;
import app.util.CommonUtils;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

public final class CodeInputWatcher implements TextWatcher {
    public final EditText input;
    public final DeviceLinkController owner;
    /**
     * Set around editable.replace, so the nested afterTextChanged call returns at once instead of
     * normalising its own output.
     */
    public boolean updating;

    public CodeInputWatcher(EditText input, DeviceLinkController owner) {
        this.input = input;
        this.owner = owner;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        if (this.updating || editable == null) {
            return;
        }
        String raw = editable.toString();
        EditText editText = this.input;
        // getSelectionEnd is -1 when there is no selection, so the cursor is clamped to 0.
        int cursor = editText.getSelectionEnd();
        if (cursor < 0) {
            cursor = 0;
        }
        Intrinsics.checkNotNullParameter(raw, "raw");
        StringBuilder sb = new StringBuilder();
        String limited = StringsKt.take(raw, 64);
        // i counts raw characters read, and length records the cleaned length up to the cursor.
        // This maps the old cursor into the new string.
        int length = 0;
        int i = 0;
        // Keeps at most ten characters, drops whitespace and dashes, upper-cases letters and maps I, L and O to digits.
        for (int i2 = 0; i2 < limited.length(); i2++) {
            char ch = limited.charAt(i2);
            int i3 = (int) ch;
            i++;
            // Also skips the Unicode dash characters 8208 to 8213 and the minus sign 8722. Once
            // ten characters are kept, the rest are dropped.
            if (!MessagingHelpers.isWhitespaceOrSpace(ch) && ch != '-' && ((8208 > i3 || i3 >= 8214) && i3 != 8722 && sb.length() != 10)) {
                if (97 <= i3 && i3 < 123) {
                    ch = (char) (i3 - 32);
                }
                char c = ch == 'I' ? '1' : ch;
                char c2 = c == 'L' ? '1' : c;
                ch = c2 == 'O' ? '0' : c2;
                sb.append(ch);
                // For example, "ab-cd e1o" with the cursor at the end becomes "ABCDE10", and
                // length is 7.
                if (i <= cursor) {
                    length = sb.length();
                }
            }
        }
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        // Inserts a dash after the fifth character, so "ABCDE10" becomes "ABCDE-10".
        if (string.length() > 5) {
            String head = string.substring(0, 5);
            Intrinsics.checkNotNullExpressionValue(head, "substring(...)");
            String tail = string.substring(5);
            Intrinsics.checkNotNullExpressionValue(tail, "substring(...)");
            string = CommonUtils.concat3(head, "-", tail);
        }
        // Shifts the cursor one place right when it sits past the inserted dash, so 7 becomes 8.
        // It is then clamped to the new length.
        int i4 = length > 5 ? length + 1 : length;
        int selection = RangesKt.coerceIn(i4, 0, string.length());
        // The text is replaced only when normalising changed it. Otherwise the edit stands and
        // only pendingCode is updated.
        if (!string.equals(editable.toString())) {
            this.updating = true;
            editable.replace(0, editable.length(), string);
            this.updating = false;
            editText.setSelection(RangesKt.coerceIn(selection, 0, editText.getText().length()));
        }
        this.owner.pendingCode = string;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
