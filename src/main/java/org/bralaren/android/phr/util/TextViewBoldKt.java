/*
 * Shows text in a TextView with the first occurrence of boldedText set in bold.
 */
package org.bralaren.android.phr.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import kotlin.text.StringsKt;

public final class TextViewBoldKt {
    public static final void setBoldedText(TextView textView, String text, String boldedText) {
        // The view keeps its previous text when boldedText is absent.
        if (!StringsKt.contains(text, boldedText, false)) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), StringsKt.indexOf(text, boldedText, 0, false), StringsKt.indexOf(text, boldedText, 0, false) + boldedText.length(), 18);
        textView.setText(spannable);
    }
}
