package org.bralaren.android.phr.ui.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.a0.c.k;

import org.bralaren.android.phr.R;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.selectprovider.ProviderPreference;
import org.bralaren.android.phr.ui.ProviderNotFoundViewHolder;
import org.bralaren.android.phr.ui.ProviderSingleViewHolder;
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter;
import org.bralaren.android.phr.util.GlideUtilsKt;

/**
 * Shows provider rows and a not-found row. A tap on either kind hands that row's identifier to
 * onRowSelected.
 */
public final class ProviderSelectionAdapter extends BaseRecyclerAdapter<SelectProviderFragment.RowType, SelectProviderFragment.RowIdentifier> {
    private final kotlin.a0.b.l<SelectProviderFragment.RowIdentifier, kotlin.t> onRowSelected;
    private final kotlin.a0.b.l<DataProvider, Drawable> placeholderForProvider;
    private final Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        k.c(parent, "parent");
        // viewType is used as the key into RowType.lookup. A value with no entry throws rather
        // than inflating an arbitrary layout.
        SelectProviderFragment.RowType rowType = SelectProviderFragment.RowType.lookup.get(viewType);
        if (rowType == null) {
            throw new IllegalArgumentException("Unrecognized view type");
        }
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater;
        switch (rowType) {
        case Provider:
            inflater = LayoutInflater.from(parent.getContext());
            k.b(inflater, "LayoutInflater.from(parent.context)");
            holder = new ProviderSingleViewHolder(inflater, parent);
            break;
        case NoProviderFound:
            inflater = LayoutInflater.from(parent.getContext());
            k.b(inflater, "LayoutInflater.from(parent.context)");
            holder = new ProviderNotFoundViewHolder(inflater, parent);
            break;
        // Any RowType other than Provider and NoProviderFound ends here and throws.
        default:
            throw new kotlin.i();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        k.c(holder, "holder");
        // When no row is found for the position, nothing is bound and the holder keeps whatever it
        // showed before.
        final SelectProviderFragment.RowIdentifier row = kotlin.v.i.A(this.getItems(), position);
        if (row != null) {
            if (row instanceof SelectProviderFragment.RowIdentifier.ProviderRow) {
                // This cast assumes the holder was created for the Provider view type. A row kind
                // that does not match its view type throws ClassCastException.
                ProviderSingleViewHolder providerHolder = (ProviderSingleViewHolder) holder;
                SelectProviderFragment.RowIdentifier.ProviderRow providerRow = (SelectProviderFragment.RowIdentifier.ProviderRow) row;
                // placeholderForProvider is invoked on every bind of a provider row, not once per
                // provider.
                Drawable placeholderDrawable = this.placeholderForProvider.invoke(providerRow.getProvider());
                View itemView = holder.itemView;
                k.b(itemView, "holder.itemView");
                GlideUtilsKt.getGlideManager(itemView.getContext()).E(providerRow.getProvider().getLogoUri()).W(placeholderDrawable).k(placeholderDrawable)
                        .w0(providerHolder.getIconView());
                TextView titleTextView = providerHolder.getTitleTextView();
                k.b(titleTextView, "holder.titleTextView");
                titleTextView.setText(providerRow.getProvider().getName());
                TextView textView = providerHolder.getTextView();
                k.b(textView, "holder.textView");
                // Provider rows never show the secondary text. Hiding it on each bind undoes state
                // left by a recycled holder.
                textView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // row is captured at bind time, so the callback receives the row that was
                        // bound to this holder.
                        ProviderSelectionAdapter.this.onRowSelected.invoke(row);
                    }
                });
                ProviderPreference preference = providerRow.getPreference();
                // Null and Unspecified both hide the badge. A preference that is neither of these
                // nor Preferred leaves the badge as the recycled holder had it.
                if (preference == null || preference instanceof ProviderPreference.Unspecified) {
                    ImageView preferenceImage = providerHolder.getAppPreferenceImageView();
                    k.b(preferenceImage, "holder.appPreferenceImage");
                    preferenceImage.setVisibility(View.GONE);
                } else if (preference instanceof ProviderPreference.Preferred) {
                    ImageView preferenceImage = providerHolder.getAppPreferenceImageView();
                    k.b(preferenceImage, "holder.appPreferenceImage");
                    preferenceImage.setVisibility(View.VISIBLE);
                    providerHolder.getAppPreferenceImageView().setImageResource(R.drawable.cp_preferred_provider_icon);
                }
            } else if (row instanceof SelectProviderFragment.RowIdentifier.NoProviderFoundRow) {
                // Same assumption as above: this holder must come from the NoProviderFound view
                // type.
                ProviderNotFoundViewHolder notFoundHolder = (ProviderNotFoundViewHolder) holder;
                String prompt = this.context.getString(R.string.select_provider_none_found_by_name_email_prompt);
                k.b(prompt, "context.getString(R.stri\u2026und_by_name_email_prompt)");
                String subtext = this.context.getString(R.string.select_provider_none_found_by_name_email_prompt_subtext);
                k.b(subtext, "context.getString(R.stri\u2026ame_email_prompt_subtext)");
                SpannableString spannable = new SpannableString(prompt);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        k.c(widget, "widget");
                        ProviderSelectionAdapter.this.onRowSelected.invoke(row);
                    }
                };
                // Make the subtext found within the prompt clickable
                kotlin.f0.e match = kotlin.f0.g.b(new kotlin.f0.g(subtext, kotlin.f0.i.IGNORE_CASE), prompt, 0, 2, null);
                // If the subtext does not occur in the prompt, no text, span or movement method is
                // set. The bottom view then keeps its previous content.
                if (match != null) {
                    spannable.setSpan(clickableSpan, match.a().a(), match.a().d() + 1, 33);
                    TextView bottomTextView = notFoundHolder.getBottomTextView();
                    k.b(bottomTextView, "holder.bottomTextView");
                    bottomTextView.setText(spannable);
                    bottomTextView = notFoundHolder.getBottomTextView();
                    k.b(bottomTextView, "holder.bottomTextView");
                    // Without LinkMovementMethod the ClickableSpan never receives taps.
                    bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // One position per item, with no extra header or footer positions.
        return this.getItems().size();
    }

    public ProviderSelectionAdapter(kotlin.a0.b.l<? super SelectProviderFragment.RowIdentifier, kotlin.t> onRowSelected,
            kotlin.a0.b.l<? super DataProvider, ? extends Drawable> getPlaceholderForProvider, Context context) {
        k.c(onRowSelected, "onRowSelected");
        k.c(getPlaceholderForProvider, "getPlaceholderForProvider");
        k.c(context, "context");
        // Unchecked casts that narrow the wildcard function types so they can be invoked with the
        // exact parameter types.
        this.onRowSelected = (kotlin.a0.b.l<SelectProviderFragment.RowIdentifier, kotlin.t>) onRowSelected;
        this.placeholderForProvider = (kotlin.a0.b.l<DataProvider, Drawable>) getPlaceholderForProvider;
        this.context = context;
    }
}
