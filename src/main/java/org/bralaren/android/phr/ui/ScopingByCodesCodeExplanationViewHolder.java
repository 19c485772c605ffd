/*
 * Builds a row from scoping_by_codes_code_explanation through RoundedCornersViewHolder. It then
 * keeps the row's code and description text views for the binding code.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bralaren.android.phr.R;

public final class ScopingByCodesCodeExplanationViewHolder extends RoundedCornersViewHolder {
    private final TextView codeTextView;
    private final TextView descriptionTextView;

    public ScopingByCodesCodeExplanationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // the fourth argument takes its default value
        super(R.layout.scoping_by_codes_code_explanation, inflater, parent);

        // These final fields are set after the super call, because itemView only exists once
        // superclass construction is done.
        codeTextView = (TextView)itemView.findViewById(R.id.code_text_view);
        descriptionTextView = (TextView)itemView.findViewById(R.id.description_text_view);
    }
    public final TextView getCodeTextView() {
        return codeTextView;
    }

    public final TextView getDescriptionTextView() {
        return descriptionTextView;
    }
}
