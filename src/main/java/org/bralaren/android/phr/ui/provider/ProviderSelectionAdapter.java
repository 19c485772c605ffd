/*
 * Binds the provider-selection list, where each row is either a provider entry or a single "no
 * provider found" prompt. onCreateViewHolder turns the view type into a RowType and builds the
 * matching holder, and onBindViewHolder fills that holder from the row at the same position in
 * getRows. Provider rows load a logo through Glide with a placeholder from a callback, show the
 * name and mark preferred providers with an icon. Both kinds of row report taps through the same
 * onRowSelected callback with the bound row. On the prompt row, only the matched subtext span can
 * be tapped.
 */
package org.bralaren.android.phr.ui.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.selectprovider.ProviderPreference;
import org.bralaren.android.phr.ui.ProviderNotFoundViewHolder;
import org.bralaren.android.phr.ui.ProviderSingleViewHolder;
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter;
import org.bralaren.android.phr.util.GlideUtilsKt;

public final class ProviderSelectionAdapter extends BaseRecyclerAdapter<SelectProviderFragment.RowType, SelectProviderFragment.SelectProviderFragmentRowIdentifier> {
    /**
     * Invoked with the bound row when a provider row is tapped or when the prompt's clickable span
     * is tapped.
     */
    private final kotlin.jvm.functions.Function1<SelectProviderFragment.SelectProviderFragmentRowIdentifier, kotlin.Unit> onRowSelected;
    /**
     * Called once per provider bind; the drawable it returns is used both as the loading
     * placeholder and as the error image.
     */
    private final kotlin.jvm.functions.Function1<DataProvider, Drawable> placeholderForProvider;
    /**
     * Used only to look up the two prompt strings for the not-found row; logo loading uses the
     * item view's context instead.
     */
    private final Context context;

    /**
     * The default branch throws for any RowType constant other than the two handled here, so
     * adding a row kind requires a case here as well.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // viewType is used as the key into RowType.fromCode. A value with no entry throws rather
        // than inflating an arbitrary layout.
        SelectProviderFragment.RowType rowType = SelectProviderFragment.RowType.RowTypeLookup.fromCode(viewType);
        if (rowType == null) {
            throw new IllegalArgumentException("Unrecognized view type");
        }
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater;
        switch (rowType) {
        case Provider:
            inflater = LayoutInflater.from(parent.getContext());
            Intrinsics.checkNotNullExpressionValue(inflater, "LayoutInflater.from(parent.context)");
            holder = new ProviderSingleViewHolder(inflater, parent);
            break;
        case NoProviderFound:
            inflater = LayoutInflater.from(parent.getContext());
            Intrinsics.checkNotNullExpressionValue(inflater, "LayoutInflater.from(parent.context)");
            holder = new ProviderNotFoundViewHolder(inflater, parent);
            break;
        default:
            throw new kotlin.NoWhenBranchMatchedException();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // getOrNull returns null for a position outside the row list, so such a position binds
        // nothing instead of throwing.
        final SelectProviderFragment.SelectProviderFragmentRowIdentifier row = kotlin.collections.CollectionsKt.getOrNull(this.getRows(), position);
        if (row != null) {
            if (row instanceof SelectProviderFragment.SelectProviderFragmentRowIdentifier.Provider) {
                // The cast assumes the view type for this position produced a
                // ProviderSingleViewHolder; a mismatched holder throws ClassCastException here.
                ProviderSingleViewHolder providerHolder = (ProviderSingleViewHolder) holder;
                SelectProviderFragment.SelectProviderFragmentRowIdentifier.Provider providerRow = (SelectProviderFragment.SelectProviderFragmentRowIdentifier.Provider) row;
                Drawable placeholderDrawable = this.placeholderForProvider.invoke(providerRow.getProvider());
                View itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                // Glide shows placeholderDrawable while the logo URI loads and shows the same
                // drawable if the load fails, so a row with no usable logo still shows an image.
                GlideUtilsKt.getGlideManager(itemView.getContext()).load(providerRow.getProvider().getLogoUri()).placeholder(placeholderDrawable).error(placeholderDrawable)
                        .into(providerHolder.getIconView());
                TextView titleTextView = providerHolder.getTitleTextView();
                Intrinsics.checkNotNullExpressionValue(titleTextView, "holder.titleTextView");
                titleTextView.setText(providerRow.getProvider().getName());
                TextView textView = providerHolder.getTextView();
                Intrinsics.checkNotNullExpressionValue(textView, "holder.textView");
                // Provider rows never use the secondary text line, so it is hidden on every bind.
                textView.setVisibility(View.GONE);
                // The listener captures this bind's row, and each rebind replaces it, so a tap
                // reports the row that is currently shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ProviderSelectionAdapter.this.onRowSelected.invoke(row);
                    }
                });
                ProviderPreference preference = providerRow.getPreference();
                // A missing preference is treated the same as Unspecified, and the preference icon
                // is hidden.
                if (preference == null || preference instanceof ProviderPreference.Unspecified) {
                    ImageView preferenceImage = providerHolder.getAppPreferenceImageView();
                    Intrinsics.checkNotNullExpressionValue(preferenceImage, "holder.appPreferenceImage");
                    preferenceImage.setVisibility(View.GONE);
                } else if (preference instanceof ProviderPreference.Preferred) {
                    ImageView preferenceImage = providerHolder.getAppPreferenceImageView();
                    Intrinsics.checkNotNullExpressionValue(preferenceImage, "holder.appPreferenceImage");
                    preferenceImage.setVisibility(View.VISIBLE);
                    providerHolder.getAppPreferenceImageView().setImageResource(R.drawable.cp_preferred_provider_icon);
                }
            } else if (row instanceof SelectProviderFragment.SelectProviderFragmentRowIdentifier.NoProviderFoundRow) {
                // Same assumption as the provider cast: the view type must have produced a
                // ProviderNotFoundViewHolder, or this throws ClassCastException.
                ProviderNotFoundViewHolder notFoundHolder = (ProviderNotFoundViewHolder) holder;
                String prompt = this.context.getString(R.string.select_provider_none_found_by_name_email_prompt);
                Intrinsics.checkNotNullExpressionValue(prompt, "context.getString(R.stri\u2026und_by_name_email_prompt)");
                String subtext = this.context.getString(R.string.select_provider_none_found_by_name_email_prompt_subtext);
                Intrinsics.checkNotNullExpressionValue(subtext, "context.getString(R.stri\u2026ame_email_prompt_subtext)");
                // The span is laid over the full prompt text, so the subtext must occur inside the
                // prompt for any of it to become clickable.
                SpannableString spannable = new SpannableString(prompt);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intrinsics.checkNotNullParameter(widget, "widget");
                        ProviderSelectionAdapter.this.onRowSelected.invoke(row);
                    }
                };
                // Make the subtext found within the prompt clickable
                kotlin.text.MatchResult match = new kotlin.text.Regex(subtext, kotlin.text.RegexOption.IGNORE_CASE).find(prompt, 0);
                // The subtext is compiled as a case-insensitive regular expression, so any regex
                // special characters in it keep their regex meaning. When nothing matches, no
                // text, span or movement method is set on the bottom text view.
                if (match != null) {
                    // The match range is inclusive, but setSpan takes an exclusive end, hence last
                    // + 1. For example, a match over indices 10..19 gives a span from 10 to 20.
                    spannable.setSpan(clickableSpan, match.getRange().getFirst(), match.getRange().getLast() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView bottomTextView = notFoundHolder.getBottomTextView();
                    Intrinsics.checkNotNullExpressionValue(bottomTextView, "holder.bottomTextView");
                    bottomTextView.setText(spannable);
                    bottomTextView = notFoundHolder.getBottomTextView();
                    Intrinsics.checkNotNullExpressionValue(bottomTextView, "holder.bottomTextView");
                    // LinkMovementMethod delivers touches on the text to its ClickableSpan;
                    // without it, tapping the span would not reach onRowSelected.
                    bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count is the size of the row list, so the prompt row counts as one item, like any
        // provider.
        return this.getRows().size();
    }

    public ProviderSelectionAdapter(kotlin.jvm.functions.Function1<? super SelectProviderFragment.SelectProviderFragmentRowIdentifier, kotlin.Unit> onRowSelected,
            kotlin.jvm.functions.Function1<? super DataProvider, ? extends Drawable> getPlaceholderForProvider, Context context) {
        Intrinsics.checkNotNullParameter(onRowSelected, "onRowSelected");
        Intrinsics.checkNotNullParameter(getPlaceholderForProvider, "getPlaceholderForProvider");
        Intrinsics.checkNotNullParameter(context, "context");
        // The wildcard-typed callbacks are stored under their exact parameter types. Only invoke
        // is called on them: with a row for onRowSelected, and with a DataProvider for the
        // placeholder lookup.
        this.onRowSelected = (kotlin.jvm.functions.Function1<SelectProviderFragment.SelectProviderFragmentRowIdentifier, kotlin.Unit>) onRowSelected;
        this.placeholderForProvider = (kotlin.jvm.functions.Function1<DataProvider, Drawable>) getPlaceholderForProvider;
        this.context = context;
    }
}
