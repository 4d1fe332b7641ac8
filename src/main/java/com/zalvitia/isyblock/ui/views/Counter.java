/*
 * Shows how many characters are left in the current SMS part and how many parts the text needs,
 * writing "left/parts" into the given TextView on every text change. Only onTextChanged does any
 * work; the other two TextWatcher callbacks are empty.
 */
package com.zalvitia.isyblock.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class Counter implements TextWatcher {
    private TextView tvCounter;
    /**
     * Once any Cyrillic character is seen, this stays true while the text is non-empty. Only an
     * empty text resets it, so deleting just the Cyrillic characters keeps the 70-character parts.
     */
    boolean isCyryllic = false;

    public Counter(TextView tvCounter) {
        this.tvCounter = tvCounter;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (Character.UnicodeBlock.CYRILLIC.equals(Character.UnicodeBlock.of(s.toString().codePointAt(i)))) {
                isCyryllic = true;
            }
        }
        if (length > 0) {
            if (!isCyryllic) {
                // 165 plain characters leave 155 in part 2, shown as "155/2", and exactly 160 fill
                // part 1: "0/1".
                int charsLeft = 159 - ((length - 1) % 160);
                int countSms = ((length - 1) / 160) + 1;
                tvCounter.setText(charsLeft + "/" + countSms);
            } else {
                // Cyrillic text uses 70-character parts: 75 characters give 69 - (74 % 70) = 65
                // left in part 2, shown as "65/2".
                int charsLeft = 69 - ((length - 1) % 70);
                int countSms = ((length - 1) / 70) + 1;
                tvCounter.setText(charsLeft + "/" + countSms);
            }
        } else {
            tvCounter.setText("160/1");
            isCyryllic = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
