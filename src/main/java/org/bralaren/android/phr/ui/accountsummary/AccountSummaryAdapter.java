/*
 * Feeds the account summary RecyclerView from a list of immutable Row values, each naming one
 * ViewType and carrying the data for one on-screen row. updateRows diffs the old and new lists
 * through RowDiffCallback, which relies on each row's equals, and then stores the new list.
 * getItemViewType hands RecyclerView a row's numeric code, onCreateViewHolder maps that code back
 * through ViewType's lookup map to a holder class, and onBindViewHolder branches on the row's
 * class and casts the holder to match. Taps go to the single onRowPressListener, which receives
 * the row itself. Rows that share a ViewType also share recycled holders, so each branch resets
 * whatever it changes.
 */
package org.bralaren.android.phr.ui.accountsummary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.common.time.SynchronizedTime;
import org.bralaren.android.phr.R;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;
import org.bralaren.android.phr.data.user.User;
import org.bralaren.android.phr.ui.ConnectedAppViewHolder;
import org.bralaren.android.phr.ui.DidListItemViewHolder;
import org.bralaren.android.phr.ui.DoubleTextCaretViewHolder;
import org.bralaren.android.phr.ui.FooterTextViewHolder;
import org.bralaren.android.phr.ui.ProfilePictureViewHolder;
import org.bralaren.android.phr.ui.RoundedCornersViewHolder;
import org.bralaren.android.phr.ui.ProviderSingleViewHolder;
import org.bralaren.android.phr.ui.DateRangeViewHolder;
import org.bralaren.android.phr.ui.SpinnerRowViewHolder;
import org.bralaren.android.phr.ui.VersionLabelViewHolder;
import org.bralaren.android.phr.ui.SectionFooterTextViewHolder;
import org.bralaren.android.phr.ui.SectionTitleWithAccessoryViewHolder;
import org.bralaren.android.phr.ui.SingleTextViewCaretViewHolder;
import org.bralaren.android.phr.ui.ListItemWithSwitchViewHolder;
import org.bralaren.android.phr.ui.updates.UpdatesFragment;
import org.bralaren.android.phr.util.GlideUtilsKt;
import org.bralaren.android.phr.util.LetterAvatars;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument;

/**
 * Adapter for the rows shown in the account summary
 */
public final class AccountSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type for a particular row
     */
    public enum ViewType {

        // 0x00 is avoided to exclude unpopulated rows
        SectionTitle(0x01),

        /**
         * Shared by LabelWithValueRow, DateDisplayRow and GenderDisplayRow. All three are bound to
         * a DateRangeViewHolder, using its start text for the label and its end text for the
         * value.
         */
        RowWithTextViews(0x02),

        /**
         * Used by ProfilePictureRow, which is bound to a ProfilePictureViewHolder.
         */
        ProfilePicture(0x03),

        /**
         * Shared by AddSourceRow, ExportDataRow and EmptyFooterRow, so their
         * SectionFooterTextViewHolder instances move between the three. EmptyFooterRow hides the
         * text and removes the click listener. The other two make the text visible again and
         * install their own listener.
         */
        SectionFooter(0x04),

        /**
         * Creates a DoubleTextCaretViewHolder, which is the holder class the UnreadableDataRow
         * branch of onBindViewHolder casts to.
         */
        DoubleTextViewWithCaret(0x05),

        RowWithSpinner(0x06),

        /**
         * Used by SignoutFooterRow, which is bound to a FooterTextViewHolder.
         */
        FooterWithCenteredTextView(0x07),

        /**
         * Shared by ConnectedAppRow and DeactivatedAppRow. Both bindings set the top text, bottom
         * text, icon and click listener, so nothing from one kind of row is left over in a holder
         * reused for the other.
         */
        ConnectedApp(0x08),

        VersionLabel(0x09),

        /**
         * Used by ProviderRow. Its holder shows the provider's name, a status subtitle and a logo.
         */
        Provider(0x0A),

        /**
         * Used by BiometricSignInRow, which is bound to a ListItemWithSwitchViewHolder.
         */
        RowWithSwitch(0x0B),

        /**
         * Shared by UpdatePasscodeRow, LicensesRow, PrivacyPolicyRow, FaqRow and
         * TermsOfServiceRow. Because their holders are recycled among all five, every one of these
         * bindings sets the rounding and the bottom border explicitly.
         */
        SingleLabelWithChevron(0x0C),

        /**
         * Used by DidRow. Its holder shows a fixed title and the document id, or "--".
         */
        DID(0x0D)

        ;

        /**
         * Shared object that exposes fromCode. Callers reach it through ViewType.Companion rather
         * than through a static method on the enum.
         */
        public static final Companion Companion = new Companion();

        /** Numeric identifier of this viewtype */
        private final int code;

        /**
         * Codes must stay distinct and nonzero. valueMap is keyed by code, and getItemViewType
         * returns 0 for a position that has no type, so 0 must never map to a constant.
         */
        ViewType(int code) {
            this.code = code;
        }

        /**
         * @return the numeric code of this {@link ViewType}
         */
        public int getCode() {
            // This is the value getItemViewType gives RecyclerView, and RecyclerView later passes
            // it back to onCreateViewHolder, where fromCode turns it into the enum again.
            return this.code;
        }

        /**
         * The map of numeric codes to {@link ViewType}s
         */
        private static final Map<Integer, ViewType> valueMap;

        static {
            // Filled in a static block because an enum constructor cannot read a non-constant
            // static field, so the map can only be built once every constant exists. With the
            // current constants it maps 0x01 through 0x0D to SectionTitle through DID, in
            // declaration order.
            ViewType[] types = values();
            Collection<Pair<Integer, ViewType>> pairs = new ArrayList<>(types.length);
            for (ViewType viewType : types) {
                pairs.add(new Pair<>(viewType.code, viewType));
            }
            // Kotlin's toMap keeps the last pair for a repeated key. If two constants ever shared
            // a code, the later one would silently replace the earlier one in lookups.
            valueMap = MapsKt.toMap(pairs);
        }

        public static final class Companion {

            /**
             * The private constructor means the Companion field above holds the only instance.
             */
            private Companion() {
                // Empty Construct for Singleton Pattern
            }

            /**
             * @param code integral code
             * @return the associated {@link ViewType}
             */
            public ViewType fromCode(int code) {
                // The int is boxed to look up the key. The result is null for any code without a
                // constant: fromCode(0x0A) gives Provider, while fromCode(0) or fromCode(0x0E)
                // gives null, and onCreateViewHolder turns that null into an
                // IllegalArgumentException.
                return valueMap.get(code);
            }

        }

    }

    /**
     * The Account Summary contains multiple sections of data, each of which may be represented with its own view
     * type. This class tracks those sections
     */
    public abstract static class Row {

        /**
         * Contains a broader section title
         */
        public static final class SectionTitleRow extends Row {

            /**
             * Reports SectionTitle, the same type as EditProfileHeaderRow, so the two rows share
             * SectionTitleWithAccessoryViewHolder instances. Its binding hides the accessory text
             * that the header row shows.
             */
            public SectionTitleRow(@StringRes int textId) {
                this.textId = textId;
                this.viewType = ViewType.SectionTitle;
            }

            /**
             * A section's title
             */
            @StringRes
            private final int textId;

            /**
             * The view type is fixed in the constructor, so a row never changes the holder class
             * it needs.
             */
            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @StringRes
            public final int getTextId() {
                return this.textId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                // Equal only to another SectionTitleRow with the same string resource.
                // RowDiffCallback uses equals both to match items and to compare contents, so two
                // titles with the same text id count as one unchanged item.
                if (this != other) {
                    if (other instanceof SectionTitleRow) {
                        if (this.textId != ((SectionTitleRow)other).textId) {
                           return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // The resource id itself serves as the hash, which is consistent with equals
                // comparing only textId.
                return this.textId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("SectionTitle(textId=").append(this.textId).append(")");
                return sb.toString();
            }

        }

        /**
         * Contains a profile picture view
         */
        public static final class ProfilePictureRow extends Row {

            /**
             * The image may be null. In that case onBindViewHolder shows the silhouette drawable
             * instead of a bitmap.
             */
            public ProfilePictureRow(@Nullable Bitmap image) {
                this.image = image;
                this.viewType = ViewType.ProfilePicture;
            }

            /**
             * The linked image
             */
            @Nullable
            private final Bitmap image;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @Nullable
            public final Bitmap getImage() {
                return this.image;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof ProfilePictureRow) {
                        // Intrinsics.areEqual compares null-safely, so two rows without an image
                        // are equal. Any non-null pair is compared with the bitmaps' own equals.
                        if (!Intrinsics.areEqual(this.image, ((ProfilePictureRow)other).image)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // A null image hashes to 0, which matches equals treating two null images as
                // equal.
                return this.image != null ? this.image.hashCode() : 0;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ProfilePicture(image=").append(this.image).append(")");
                return sb.toString();
            }

        }

        /**
         * Contains a label and value, stacked vertically
         */
        public static final class LabelWithValueRow extends Row {

            /**
             * valueText carries no null annotation and may be null. onBindViewHolder then shows
             * "--" in place of the value.
             */
            public LabelWithValueRow(@StringRes int labelTextId, String valueText) {
                this.labelTextId = labelTextId;
                this.valueText = valueText;
                this.viewType = ViewType.RowWithTextViews;
            }

            /**
             * The label that should be used
             */
            @StringRes
            private final int labelTextId;

            /**
             * The value that should be used
             */
            private final String valueText;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @StringRes
            public final int getLabelTextId() {
                return this.labelTextId;
            }

            public final String getValueText() {
                return this.valueText;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof LabelWithValueRow) {
                        // Compares the label resource first and then the value null-safely. A row
                        // is unequal as soon as either one differs.
                        if (this.labelTextId != ((LabelWithValueRow)other).labelTextId) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.valueText, ((LabelWithValueRow)other).valueText)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // Example: labelTextId 5 with valueText "a" (string hash 97) gives 5 * 31 + 97 =
                // 252. A null value contributes 0, giving 155.
                int hash = this.labelTextId;
                String vt = this.valueText;
                return hash * 31 + (vt != null ? vt.hashCode() : 0);
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("LabelWithValue(labelTextId=").append(this.labelTextId).append(", valueText=").append(this.valueText).append(")");
                return sb.toString();
            }

        }

        /**
         * Contains a label and a date stacked vertically
         */
        public static final class DateDisplayRow extends Row {

            /**
             * @param labelTextId Resource id for the label
             * @param date the date to display. If null, displays "--"
             */
            public DateDisplayRow(@StringRes int labelTextId, @Nullable Date date) {
                // Shares the RowWithTextViews type with the other label rows. The date is
                // formatted at bind time with the adapter's shared DateFormat, not when the row is
                // built.
                this.labelTextId = labelTextId;
                this.date = date;
                this.viewType = ViewType.RowWithTextViews;
            }

            /**
             * The date to display. If null, displays "--"
             */
            @Nullable
            private final Date date;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @Nullable
            public final Date getDate() {
                return this.date;
            }

            @StringRes
            public final int getLabelTextId() {
                return this.labelTextId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof DateDisplayRow) {
                        if (this.labelTextId != ((DateDisplayRow)other).labelTextId) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.date, ((DateDisplayRow)other).date)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // Combined as labelTextId * 31 plus the date's hash, or plus 0 when the date is
                // null, which matches the fields equals compares.
                int hash = this.labelTextId;
                Date d = this.date;
                return hash * 31 + (d != null ? d.hashCode() : 0);
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("DateDisplay(labelTextId=").append(this.labelTextId).append(", date=").append(this.date).append(")");
                return sb.toString();
            }

            /**
             * The label that should be used
             */
            @StringRes
            private final int labelTextId;

        }

        /**
         * Contains a label and gender stacked vertically
         */
        public static final class GenderDisplayRow extends Row {

            /**
             * @param labelTextId Resource id for the label
             * @param gender the gender to display. If null, the "not given" text is displayed
             */
            public GenderDisplayRow(@StringRes int labelTextId, @Nullable User.GenderSelection gender) {
                // A null gender is allowed. Binding then shows the generic "not given" string
                // instead of the selection's own label resource.
                this.labelTextId = labelTextId;
                this.gender = gender;
                this.viewType = ViewType.RowWithTextViews;
            }

            /**
             * The gender to display. If null, the "not given" text is displayed
             */
            @Nullable
            private final User.GenderSelection gender;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @Nullable
            public final User.GenderSelection getGender() {
                return this.gender;
            }

            @StringRes
            public final int getLabelTextId() {
                return this.labelTextId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof GenderDisplayRow) {
                        if (this.labelTextId != ((GenderDisplayRow)other).labelTextId) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.gender, ((GenderDisplayRow)other).gender)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // Built as labelTextId * 31 plus the selection's hash, with 0 standing in for a
                // null selection.
                int hash = this.labelTextId;
                User.GenderSelection gt = this.gender;
                return hash * 31 + (gt != null ? gt.hashCode() : 0);
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("GenderDisplay(labelTextId=").append(this.labelTextId).append(", gender=").append(this.gender).append(")");
                return sb.toString();
            }

            /**
             * The label that should be used
             */
            @StringRes
            private final int labelTextId;

        }

        /**
         * Instructs the user to grab any additional data
         */
        public static final class AddSourceRow extends Row {

            /**
             * A footer-type row whose whole item view is clickable. A tap hands this row to the
             * press listener.
             */
            public AddSourceRow(@StringRes int textId) {
                this.textId = textId;
                this.viewType = ViewType.SectionFooter;
            }

            /**
             * Text to indicate adding a data source should be used
             */
            @StringRes
            private final int textId;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @StringRes
            public final int getTextId() {
                return this.textId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    // The instanceof check means an AddSourceRow never equals an ExportDataRow,
                    // even when both carry the same text id and so have the same hash code.
                    if (other instanceof AddSourceRow) {
                        if (this.textId != ((AddSourceRow)other).textId) {
                           return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                return this.textId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("AddSourceRow(textId=").append(this.textId).append(")");
                return sb.toString();
            }

        }

        /**
         * Prompt to start exporting data from the PHR
         */
        public static final class ExportDataRow extends Row {

            /**
             * Binds exactly like AddSourceRow, into the same SectionFooterTextViewHolder class.
             * Only its class separates the two when the press listener receives it.
             */
            public ExportDataRow(@StringRes int textId) {
                this.textId = textId;
                this.viewType = ViewType.SectionFooter;
            }

            /**
             * Text prompting the user to export data
             */
            @StringRes
            private final int textId;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @StringRes
            public final int getTextId() {
                return this.textId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof ExportDataRow) {
                        if (this.textId != ((ExportDataRow)other).textId) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                return this.textId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ExportData(textId=").append(this.textId).append(")");
                return sb.toString();
            }

        }

        /**
         * A row representing a provider which has been authorized
         */
        public static final class ProviderRow extends Row {

            /**
             * isRefreshing takes part in equals. Flipping the refresh state therefore produces a
             * row unequal to the old one, and the diff rebinds the position so the subtitle text
             * is recomputed.
             */
            public ProviderRow(@NotNull DataProvider provider, @NotNull ProviderAuthLog authLog, @Nullable DataSyncEventIdentifier lastSyncEventIdentifier, boolean isRefreshing) {
                this.provider = provider;
                this.authLog = authLog;
                this.lastSyncEventIdentifier = lastSyncEventIdentifier;
                this.isRefreshing = isRefreshing;
                this.viewType = ViewType.Provider;
            }

            /**
             * The authorization log of the provider
             */
            @NotNull
            private final ProviderAuthLog authLog;

            /** The identifier representing the last data sync event */
            @Nullable
            private final DataSyncEventIdentifier lastSyncEventIdentifier;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @NotNull
            public final ProviderAuthLog getAuthLog() {
                return this.authLog;
            }

            @Nullable
            public final DataSyncEventIdentifier getLastSyncEventIdentifier() {
                return this.lastSyncEventIdentifier;
            }

            @NotNull
            public final DataProvider getProvider() {
                return this.provider;
            }

            public final boolean isRefreshing() {
                return this.isRefreshing;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof ProviderRow) {
                        // All four fields must match. The provider, auth log and sync identifier
                        // are compared null-safely, and the refresh flag is compared directly.
                        if (!Intrinsics.areEqual(this.provider, ((ProviderRow)other).provider)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.authLog, ((ProviderRow)other).authLog)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.lastSyncEventIdentifier, ((ProviderRow) other).lastSyncEventIdentifier)) {
                            return false;
                        } else if (this.isRefreshing != ((ProviderRow)other).isRefreshing) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // Each step adds the next field's hash and multiplies by 31, and the refresh flag
                // is added last. Example: provider hash 1, auth log hash 2, a null sync identifier
                // and refreshing true give ((1 * 31 + 2) * 31 + 0) * 31 + 1 = 31714.
                int hash = 0;

                DataProvider p = this.provider;
                hash = (hash + (p != null ? p.hashCode() : 0)) * 31;

                ProviderAuthLog pal = this.authLog;
                hash = (hash + (pal != null ? pal.hashCode() : 0)) * 31;

                DataSyncEventIdentifier deid = this.lastSyncEventIdentifier;
                hash = (hash + (deid != null ? deid.hashCode() : 0)) * 31;

                hash += (this.isRefreshing ? 1 : 0);

                return hash;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ProviderRow(provider=").append(this.provider).append(", authLog=").append(this.authLog).append(", lastDataSyncEventIdentifier=").append(this.lastSyncEventIdentifier).append(", isRefreshing=").append(this.isRefreshing).append(")");
                return sb.toString();
            }

            @NotNull
            private final DataProvider provider;

            private final boolean isRefreshing;

        }

        /**
         * A row representing a connection which has been provided
         */
        public static final class ConnectedAppRow extends Row {

            /**
             * The connection decides the expired text, and the consent's creation date supplies
             * the "sharing since" text. The icon falls back to the bitmap when no drawable is
             * given.
             */
            public ConnectedAppRow(@NotNull Connection conn, @NotNull AuthorizationConsent consent, @Nullable String appName, @Nullable Drawable appIcon, @Nullable Bitmap fallbackIcon) {
                this.connection = conn;
                this.consent = consent;
                this.appName = appName;
                this.appIcon = appIcon;
                this.fallbackIcon = fallbackIcon;
                this.viewType = ViewType.ConnectedApp;
            }

            /**
             * The app that is connected to the PHR
             */
            @NotNull
            private final Connection connection;

            /**
             * Consent provided via an interapp auth process
             */
            @NotNull
            private final AuthorizationConsent consent;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @Nullable
            public final Drawable getAppIcon() {
                return this.appIcon;
            }

           @Nullable
            private final Drawable appIcon;

            @Nullable
            public final String getAppName() {
                return this.appName;
            }

            @Nullable
            private final String appName;

            /** Optional backup icon to use if app icon is not found */
            @Nullable
            private final Bitmap fallbackIcon;

            @Nullable
            public final Bitmap getFallbackIcon() {
                return this.fallbackIcon;
            }

            @NotNull
            public final Connection getConnection() {
                return this.connection;
            }

            @NotNull
            public final AuthorizationConsent getConsent() {
                return this.consent;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof ConnectedAppRow) {
                        if (!Intrinsics.areEqual(this.connection, ((ConnectedAppRow)other).connection)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.consent, ((ConnectedAppRow)other).consent)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.appName, ((ConnectedAppRow)other).appName)) {
                            // Drawable does not override equals, so icons compare by instance. A
                            // row rebuilt with a newly loaded drawable is unequal to the old one
                            // and is rebound.
                            return false;
                        } else if (!Intrinsics.areEqual(this.appIcon, ((ConnectedAppRow)other).appIcon)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.fallbackIcon, ((ConnectedAppRow)other).fallbackIcon)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // The result equals connection * 31^4 + consent * 31^3 + name * 31^2 + icon * 31 +
                // fallback, with nulls counting as 0. If every hash were 1, that gives 923521 +
                // 29791 + 961 + 31 + 1 = 954305.
                int result = 0;

                Connection cn = this.connection;
                result = (result + (cn != null ? cn.hashCode() : 0)) * 31;

                AuthorizationConsent ac = this.consent;
                result = (result + (ac != null ? ac.hashCode() : 0)) * 31;

                String apn = this.appName;
                result = (result + (apn != null ? apn.hashCode() : 0)) * 31;

                Drawable ai = this.appIcon;
                result = (result + (ai != null ? ai.hashCode() : 0)) * 31;

                Bitmap fi = this.fallbackIcon;
                result = (result + (fi != null ? fi.hashCode() : 0));

                return result;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ConnectedAppRow(conn=").append(this.connection).append(", consent=").append(this.consent).append(", appName=").append(this.appName).append(", appIcon=").append(this.appIcon).append(", fallbackIcon=").append(this.fallbackIcon).append(")");
                return sb.toString();
            }

        }

        /**
         * A row representing an app that is no longer connected.
         */
        public static final class DeactivatedAppRow extends Row {

            /**
             * Uses the ConnectedApp type and holder. appId is not displayed by onBindViewHolder;
             * it separates rows in equals and reaches the press handler inside the row.
             */
            public DeactivatedAppRow(@NotNull String appId, @Nullable String appName, @Nullable Drawable appIcon, @Nullable Bitmap fallbackIcon) {
                this.appId = appId;
                this.appName = appName;
                this.appIcon = appIcon;
                this.fallbackIcon = fallbackIcon;
                this.viewType = ViewType.ConnectedApp;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @NotNull
            public final String getAppId() {
                return this.appId;
            }

            /** ID of the app */
            @NotNull
            private final String appId;

            @Nullable
            public final Drawable getAppIcon() {
                return this.appIcon;
            }

            /** The icon of the app */
            @Nullable
            private final Drawable appIcon;

            @Nullable
            public final String getAppName() {
                return this.appName;
            }

            /** The app's name */
            @Nullable
            private final String appName;

            /** Optional backup icon to use if app icon is not found */
            @Nullable
            private final Bitmap fallbackIcon;

            @Nullable
            public final Bitmap getFallbackIcon() {
                return fallbackIcon;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof DeactivatedAppRow) {
                        // The app id, name, icon and fallback icon must all match, each compared
                        // null-safely.
                        if (!Intrinsics.areEqual(this.appId, ((DeactivatedAppRow)other).appId)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.appName, ((DeactivatedAppRow)other).appName)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.appIcon, ((DeactivatedAppRow)other).appIcon)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.fallbackIcon, ((DeactivatedAppRow)other).fallbackIcon)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // The result equals appId * 31^3 + appName * 31^2 + appIcon * 31 + fallback.
                // Example: appId "a" (hash 97) with the other fields null gives 97 * 29791 =
                // 2889727.
                int result = 0;

                String ai = this.appId;
                result = (result + (ai != null ? ai.hashCode() : 0)) * 31;

                String apn = this.appName;
                result = (result + (apn != null ? apn.hashCode() : 0)) * 31;

                Drawable ac = this.appIcon;
                result = (result + (ac != null ? ac.hashCode() : 0)) * 31;

                Bitmap fi = this.fallbackIcon;
                result = (result + (fi != null ? fi.hashCode() : 0));

                return result;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("DeactivatedAppRow(appId=").append(this.appId).append(", appName=").append(this.appName).append(", appIcon=").append(this.appIcon).append(", fallbackIcon=").append(this.fallbackIcon).append(")");
                return sb.toString();
            }

        }

        /**
         * A row displaying the PHR's version name
         */
        public static final class VersionLabelRow extends Row {

            /**
             * The name is inserted into the version_number string resource at bind time.
             */
            public VersionLabelRow(@NotNull String versionName) {
                this.versionName = versionName;
                this.viewType = ViewType.VersionLabel;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @NotNull
            public final String getVersionName() {
                return this.versionName;
            }

            /** The name of the app's version */
            @NotNull
            private final String versionName;

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof VersionLabelRow) {
                        // Rows are equal when their version names match.
                        if (!Intrinsics.areEqual(this.versionName, ((VersionLabelRow)other).versionName)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                String vn = this.versionName;
                return vn != null ? vn.hashCode() : 0;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("VersionLabel(versionName=").append(this.versionName).append(")");
                return sb.toString();
            }

        }

        /**
         * A footer row with centered sign-out text
         */
        public static final class SignoutFooterRow extends Row {

            /**
             * Bound into a FooterTextViewHolder, whose whole item view is clickable and hands this
             * row to the press listener.
             */
            public SignoutFooterRow(@StringRes int textId) {
                this.textId = textId;
                this.viewType = ViewType.FooterWithCenteredTextView;
            }

            /**
             * The footer text
             */
            @StringRes
            private final int textId;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @StringRes
            public final int getTextId() {
                return this.textId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof SignoutFooterRow) {
                        if (this.textId != ((SignoutFooterRow)other).textId) {
                           return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                return this.textId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("SignoutFooter(textId=").append(this.textId).append(")");
                return sb.toString();
            }

        }

        /**
         * An empty section footer row
         */
        public static final class EmptyFooterRow extends Row {

            /**
             * The private constructor leaves INSTANCE as the only EmptyFooterRow. Because the
             * class keeps Object's identity equals, every reference to it compares equal in the
             * diff.
             */
            private EmptyFooterRow() {
                this.viewType = ViewType.SectionFooter;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            /**
             * The shared instance callers put in their row lists. No other instance can be made
             * from outside the class.
             */
            public static final Row.EmptyFooterRow INSTANCE;

            static {
                EmptyFooterRow row = new EmptyFooterRow();
                INSTANCE = row;
            }

        }

        /**
         * Contains a broader section title
         */
        public static final class EditProfileHeaderRow extends Row {

            /**
             * Reports SectionTitle so it shares holders with SectionTitleRow. Its binding makes
             * the accessory text visible and clickable, which the title binding undoes for
             * recycled holders.
             */
            public EditProfileHeaderRow(@StringRes int titleTextId, @StringRes int editProfileTextId) {
                this.titleTextId = titleTextId;
                this.editProfileTextId = editProfileTextId;
                this.viewType = ViewType.SectionTitle;
            }

            /** A section's title */
            @StringRes
            private final int titleTextId;

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @StringRes
            public final int getTitleTextId() {
                return titleTextId;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof EditProfileHeaderRow) {
                        // Equal only when both the title id and the edit id match.
                        if (this.titleTextId != ((EditProfileHeaderRow)other).titleTextId) {
                            return false;
                        } else if (this.editProfileTextId != ((EditProfileHeaderRow)other).editProfileTextId) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // Example: titleTextId 2 and editProfileTextId 3 give 2 * 31 + 3 = 65.
                int result = (titleTextId * 31) + editProfileTextId;

                return result;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("EditProfileHeader(titleTextId=").append(titleTextId);
                sb.append(", editProfileTextId=").append(editProfileTextId);
                sb.append(")");
                return sb.toString();
            }

            @StringRes
            private final int editProfileTextId;

        }

        /**
         * A row displaying the number of unreadable data resources
         */
        public static final class UnreadableDataRow extends Row {

            protected UnreadableDataRow() {
            }

            @Override
            public ViewType getViewType() {
                return viewType;
            }

            private ViewType viewType;

            public final int getUnreadableDataResourceCount() {
                return this.unreadableDataResourceCount;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof UnreadableDataRow) {
                        // Rows compare by their unreadable resource count alone.
                        if (this.unreadableDataResourceCount != ((UnreadableDataRow)other).unreadableDataResourceCount) {
                           return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // The count is its own hash, matching equals, which compares only that count.
                return this.unreadableDataResourceCount;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("UnreadableDataRow(unreadableDataResourceCount=").append(this.unreadableDataResourceCount).append(")");
                return sb.toString();
            }

            private int unreadableDataResourceCount;

        }

        /**
         * A row displaying the toggle for biometric sign in
         */
        public static final class BiometricSignInRow extends Row {

            /**
             * isChecked sets the switch state at bind time. isEnabled decides whether the switch's
             * change listener lets the switch stay on.
             */
            public BiometricSignInRow(boolean isEnabled, boolean isChecked) {
                this.isEnabled = isEnabled;
                this.isChecked = isChecked;
                this.viewType = ViewType.RowWithSwitch;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            public final boolean isChecked() {
                return this.isChecked;
            }

            private final boolean isChecked;

            public final boolean isEnabled() {
                return this.isEnabled;
            }

            private final boolean isEnabled;

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof BiometricSignInRow) {
                        if (this.isEnabled != ((BiometricSignInRow)other).isEnabled) {
                            return false;
                        } else if (this.isChecked != ((BiometricSignInRow)other).isChecked) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                int result = 0;

                // With isEnabled contributing 31 and isChecked contributing 1, the four
                // combinations hash to 0 (off, off), 1 (disabled, checked), 31 (enabled,
                // unchecked) and 32 (both true).
                result = (result + (this.isEnabled ? 1 : 0)) * 31;
                result += (this.isChecked ? 1 : 0);

                return result;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("BiometricSignIn(isEnabled=").append(this.isEnabled).append(", isChecked=").append(this.isChecked).append(")");
                return sb.toString();
            }

        }

        /**
         * A row displaying a button to change the passcode
         */
        public static final class UpdatePasscodeRow extends Row {

            /**
             * A singleton with identity equality, like EmptyFooterRow. Its text is a fixed
             * resource chosen in onBindViewHolder.
             */
            private UpdatePasscodeRow() {
                this.viewType = ViewType.SingleLabelWithChevron;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            public static final Row.UpdatePasscodeRow INSTANCE;

            static {
                UpdatePasscodeRow row = new UpdatePasscodeRow();
                INSTANCE = row;
            }

            @NotNull
            private final ViewType viewType;

        }

        /**
         * A row displaying a button to show the PHR's FAQ
         */
        public static final class FaqRow extends Row {

            /**
             * The URL is not shown on screen. It reaches the press handler inside the row passed
             * to onRowPressListener.
             */
            public FaqRow(@NotNull String faqUrl) {
                this.faqUrl = faqUrl;
                this.viewType = ViewType.SingleLabelWithChevron;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @NotNull
            public final String getFaqUrl() {
                return this.faqUrl;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof FaqRow) {
                        // Compares URLs null-safely, so two FAQ rows with the same URL are treated
                        // as the same unchanged item.
                        if (!Intrinsics.areEqual(this.faqUrl, ((FaqRow)other).faqUrl)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                String ppu = this.faqUrl;
                return ppu != null ? ppu.hashCode() : 0;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("FAQ(faqUrl=").append(this.faqUrl).append(")");
                return sb.toString();
            }

            @NotNull
            private final String faqUrl;

        }

        /**
         * A row displaying a button to show the PHR's Licenses
         */
        public static final class LicensesRow extends Row {

            /**
             * A singleton with identity equality. The licenses label comes from a fixed resource
             * in onBindViewHolder.
             */
            private LicensesRow() {
                this.viewType = ViewType.SingleLabelWithChevron;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            public static final Row.LicensesRow INSTANCE;

            static {
                LicensesRow row = new LicensesRow();
                INSTANCE = row;
            }

            @NotNull
            private final ViewType viewType;

        }

        /**
         * A row displaying a button to show the PHR's privacy policy
         */
        public static final class PrivacyPolicyRow extends Row {

            /**
             * Like FaqRow, the URL is not displayed and travels to the press handler inside the
             * row.
             */
            public PrivacyPolicyRow(@NotNull String policyUrl) {
                this.policyUrl = policyUrl;
                this.viewType = ViewType.SingleLabelWithChevron;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @NotNull
            public final String getPolicyUrl() {
                return this.policyUrl;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof PrivacyPolicyRow) {
                        if (!Intrinsics.areEqual(this.policyUrl, ((PrivacyPolicyRow)other).policyUrl)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                String ppu = this.policyUrl;
                return ppu != null ? ppu.hashCode() : 0;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("PrivacyPolicy(policyUrl=").append(this.policyUrl).append(")");
                return sb.toString();
            }

            @NotNull
            private final String policyUrl;

        }

        /**
         * A row displaying a button to show the PHR's terms of service
         */
        public static final class TermsOfServiceRow extends Row {

            /**
             * Like FaqRow, the URL is not displayed and travels to the press handler inside the
             * row.
             */
            public TermsOfServiceRow(@NotNull String tosUrl) {
                this.tosUrl = tosUrl;
                this.viewType = ViewType.SingleLabelWithChevron;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @NotNull
            public final String getTosUrl() {
                return this.tosUrl;
            }

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof TermsOfServiceRow) {
                        if (!Intrinsics.areEqual(this.tosUrl, ((TermsOfServiceRow)other).tosUrl)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                String tou = this.tosUrl;
                return tou != null ? tou.hashCode() : 0;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("TermsOfService(tosUrl=").append(this.tosUrl).append(")");
                return sb.toString();
            }

            @NotNull
            private final String tosUrl;

        }

        /**
         * A row displaying a DID
         */
        public static final class DidRow extends Row {

            /**
             * A null document is allowed, and binding then shows "--". The user identifier is not
             * displayed but takes part in equality.
             */
            public DidRow(@NotNull Identifier<User> userIdentifier, @Nullable DidDocument did) {
                this.userIdentifier = userIdentifier;
                this.did = did;
                this.viewType = ViewType.DID;
            }

            @NotNull
            @Override
            public ViewType getViewType() {
                return viewType;
            }

            @NotNull
            private final ViewType viewType;

            @Nullable
            public final DidDocument getDid() {
                return this.did;
            }

            @NotNull
            public final Identifier<User> getUserIdentifier() {
                return this.userIdentifier;
            }

            /** The user's identifier */
            @NotNull
            private final Identifier<User> userIdentifier;

            @Override
            public boolean equals(@Nullable final Object other) {
                if (this != other) {
                    if (other instanceof DidRow) {
                        // Both the user identifier and the document must match, each compared
                        // null-safely.
                        if (!Intrinsics.areEqual(this.userIdentifier, ((DidRow)other).userIdentifier)) {
                            return false;
                        } else if (!Intrinsics.areEqual(this.did, ((DidRow)other).did)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public int hashCode() {
                // Combined as userIdentifier * 31 plus the document's hash, with 0 for a null
                // document.
                int result = 0;

                Identifier<User> ui = this.userIdentifier;
                result = (result + (ui != null ? ui.hashCode() : 0)) * 31;

                DidDocument d = this.did;
                result = (result + (d != null ? d.hashCode() : 0));

                return result;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("DIDRow(userIdentifier=").append(this.userIdentifier).append(", did=").append(this.did).append(")");
                return sb.toString();
            }

            /** The user's DID document */
            @Nullable
            private final DidDocument did;

        }

        /**
         * The private constructor lets only the classes nested in Row extend it. That is what
         * allows onBindViewHolder to list every subclass and treat anything else as impossible.
         */
        private Row() { }

        /**
         * The view type of the row
         */
        public abstract ViewType getViewType();

    }

    /**
     * Diff callback that indicates the underlying rows have changed or not
     */
    private static final class RowDiffCallback extends DiffUtil.Callback {

        /**
         * DiffUtil uses this size together with getOldListSize to bound the positions it passes to
         * the two comparison methods.
         */
        @Override
        public int getNewListSize() {
            return this.newRows.size();
        }

        @Override
        public int getOldListSize() {
            return this.oldRows.size();
        }

        /**
         * @param oldItemPosition index in the old list
         * @param newItemPosition index in the new list
         *
         * @return true if both rows are equal
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // DiffUtil calls this only for pairs that areItemsTheSame already matched. It repeats
            // the same equals comparison, so here it always agrees with that earlier answer.
            return Intrinsics.areEqual(this.oldRows.get(oldItemPosition), this.newRows.get(newItemPosition));
        }

        /**
         * @param oldItemPosition index in the old list
         * @param newItemPosition index in the new list
         *
         * @return true if both rows are equal
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Item identity uses full equality, so changing any field turns the old row into a
            // removal and the new one into an insertion, rather than an in-place change. Example:
            // old [title, version "1"] and new [title, version "2"] keep the title and replace the
            // version row.
            return Intrinsics.areEqual(this.oldRows.get(oldItemPosition), this.newRows.get(newItemPosition));
        }

        @NotNull
        private final List<Row> newRows;

        /**
         * Initialize with new and old rows
         */
        public RowDiffCallback(@NotNull List<? extends Row> oldList, @NotNull List<? extends Row> newList) {
            // The casts only change the element type for reading. The callback never writes to
            // either list.
            this.oldRows = (List<Row>)oldList;
            this.newRows = (List<Row>)newList;
        }

        @NotNull
        private final List<Row> oldRows;

    }

    /**
     * The listener is called with the tapped row for every clickable row type. Because the adapter
     * starts with an empty list, the first updateRows call reports every row as an insertion.
     */
    public AccountSummaryAdapter(@NotNull Context context, @NotNull Function1<? super Row, Unit> onRowPressListener) {
        this.context = context;
        this.onRowPressListener = (Function1<Row, Unit>)onRowPressListener;
        // Starting with an empty list gives getItemCount 0 and a valid old list for the first
        // diff.
        this.rows = CollectionsKt.emptyList();
    }

    /**
     * Set the row data
     */
    public final void updateRows(@NotNull List<? extends Row> newRowData) {
        // The diff runs synchronously on the calling thread, comparing the list currently held
        // against the new one before the field changes. Example: old [A, B] and new [A, C, B]
        // yield one insertion at position 1.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new RowDiffCallback(this.rows, newRowData));
        result.dispatchUpdatesTo(this);
        // The reference is stored without a copy. Changes the caller later makes to that list
        // reach the adapter without any notification being sent.
        this.rows = newRowData;
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getOrNull returns null for a negative or too-large position instead of throwing.
        Row row = (Row)CollectionsKt.getOrNull(this.rows, position);
        if (row != null) {
            ViewType viewType = row.getViewType();
            if (viewType != null) {
                return viewType.getCode();
            }
        }
        // 0 is returned when there is no row or the row reports no type. No ViewType has code 0,
        // so onCreateViewHolder throws for it.
        return 0x00;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // An out-of-range position yields null, and the method then binds nothing.
        Row row = (Row)CollectionsKt.getOrNull(this.rows, position);

        if (row != null) {
            TextView labelView;
            if (row instanceof Row.SectionTitleRow) {
                // The cast relies on onCreateViewHolder creating this holder class for the
                // SectionTitle code. Changing a row's view type without changing its branch here
                // would fail with a ClassCastException.
                SectionTitleWithAccessoryViewHolder viewHolder = (SectionTitleWithAccessoryViewHolder)holder;
                viewHolder.getTextView().setText(((Row.SectionTitleRow)row).getTextId());
                labelView = viewHolder.getAccessoryText();
                // SectionTitleRow and EditProfileHeaderRow share SectionTitleWithAccessoryViewHolder,
                // and the header row makes the accessory text visible. It must be hidden again here
                // when a holder is recycled from a header row.
                labelView.setVisibility(View.GONE);
            } else {
                String value;

                if (row instanceof Row.LabelWithValueRow) {
                    // The label comes from a string resource. A null value text is shown as "--"
                    // so the row never looks empty.
                    DateRangeViewHolder viewHolder = (DateRangeViewHolder)holder;
                    viewHolder.getStartTextView().setText(((Row.LabelWithValueRow)row).getLabelTextId());
                    labelView = viewHolder.getEndTextView();
                    value = ((Row.LabelWithValueRow)row).getValueText();
                    labelView.setText(value != null ? value : "--");
                } else if (row instanceof Row.DateDisplayRow) {
                    DateRangeViewHolder viewHolder = (DateRangeViewHolder)holder;
                    String dateText;

                    Date date = ((Row.DateDisplayRow)row).getDate();
                    // "--" is the default, and it stays when there is no date or the formatter
                    // returns null.
                    dateText = "--";
                    if (date != null) {
                        // Uses the adapter's shared DateFormat, so every date row and the
                        // connected-app "sharing since" text use the same style.
                        String formatted = dateFormat.format(date);
                        if (formatted != null) {
                            dateText = formatted;
                        }
                    }

                    TextView endTextView = viewHolder.getEndTextView();
                    endTextView.setText(dateText);
                    viewHolder.getStartTextView().setText(((Row.DateDisplayRow)row).getLabelTextId());
                } else if (row instanceof Row.GenderDisplayRow) {
                    DateRangeViewHolder viewHolder = (DateRangeViewHolder)holder;
                    User.GenderSelection gender = ((Row.GenderDisplayRow)row).getGender();
                    // A present selection supplies its own label resource. Otherwise the generic
                    // "not given" string is shown.
                    int genderLabelRes = gender != null ? gender.getLabelResource() : R.string.generic_not_given;

                    TextView startTextView = viewHolder.getStartTextView();
                    startTextView.setText(((Row.GenderDisplayRow)row).getLabelTextId());

                    TextView endTextView = viewHolder.getEndTextView();
                    endTextView.setText(genderLabelRes);
                } else {
                    Bitmap bitmap;

                    if (row instanceof Row.ProfilePictureRow) {
                        ProfilePictureViewHolder viewHolder = (ProfilePictureViewHolder)holder;
                        Bitmap image = ((Row.ProfilePictureRow)row).getImage();
                        ImageView profileImageView = viewHolder.getProfileImageView();

                        // Both branches set an image, so a holder recycled from another profile
                        // row never keeps the previous picture.
                        if (image == null) {
                            profileImageView.setImageResource(R.drawable.ic_profile_picture_silhouette);
                        } else {
                            bitmap = ((Row.ProfilePictureRow) row).getImage();
                            profileImageView.setImageBitmap(bitmap);
                        }
                    } else if (row instanceof Row.ExportDataRow) {
                        SectionFooterTextViewHolder viewHolder = (SectionFooterTextViewHolder)holder;
                        viewHolder.getTextView().setText(((Row.ExportDataRow) row).getTextId());
                        // The listener captures this bind's row, so a tap always reports the row
                        // currently shown in the holder.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });

                        TextView textView = viewHolder.getTextView();
                        // Restores the visibility that EmptyFooterRow sets to GONE when it used
                        // this holder earlier.
                        textView.setVisibility(View.VISIBLE);
                    } else if (row instanceof Row.AddSourceRow) {
                        SectionFooterTextViewHolder viewHolder = (SectionFooterTextViewHolder)holder;
                        viewHolder.getTextView().setText(((Row.AddSourceRow)row).getTextId());
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });

                        TextView textView = viewHolder.getTextView();
                        // Restores the visibility that EmptyFooterRow sets to GONE when it used
                        // this holder earlier.
                        textView.setVisibility(View.VISIBLE);
                    } else if (row instanceof Row.ProviderRow) {
                        ProviderSingleViewHolder viewHolder = (ProviderSingleViewHolder)holder;
                        TextView titleView = viewHolder.getTitleTextView();
                        titleView.setText(((Row.ProviderRow)row).getProvider().getName());

                        // The subtitle is built from the auth log, the last sync identifier and
                        // the refresh flag. Those same fields drive ProviderRow.equals, so a
                        // change in any of them leads to a rebind with new text.
                        String providerSubtitle = UpdatesFragment.Companion
                            .getSourceStatusText(this.context, ((Row.ProviderRow)row).getAuthLog(), ((Row.ProviderRow) row).getLastSyncEventIdentifier(), ((Row.ProviderRow)row).isRefreshing());

                        TextView textView = viewHolder.getTextView();
                        textView.setText(providerSubtitle);

                        // Use Providers logo if possible, else use letter avatar
                        LetterAvatars.Factory factory = LetterAvatars.Companion;
                        View avatarItemView = holder.itemView;
                        Context itemContext = avatarItemView.getContext();
                        // A letter avatar built from the provider's name stands in for the logo.
                        Drawable img = LetterAvatars.Factory.getAvatarDrawable$default(factory, itemContext, 0, ((Row.ProviderRow)row).getProvider().getName(), 2, null);
                        View logoItemView = holder.itemView;
                        // Glide shows the letter avatar while the logo loads and again if the load
                        // fails. Loading into the icon view replaces any earlier request on that
                        // recycled view, so a previous provider's logo cannot arrive late.
                        GlideUtilsKt.getGlideManager(logoItemView.getContext()).load(((Row.ProviderRow)row).getProvider().getLogoUri())
                            .placeholder(img).error(img).into(viewHolder.getIconView());

                        // The whole item is clickable and hands this provider row to the press
                        // listener.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else if (row instanceof Row.UnreadableDataRow) {
                        DoubleTextCaretViewHolder viewHolder = (DoubleTextCaretViewHolder)holder;
                        TextView topText = viewHolder.getTopTextView();
                        // The count is inserted into the unreadable_data_count_format string
                        // resource.
                        topText.setText(this.context.getString(R.string.unreadable_data_count_format,
                                ((Row.UnreadableDataRow)row).getUnreadableDataResourceCount()));
                        TextView t = viewHolder.getBottomTextView();
                        // The bottom line of this two-line holder is hidden, because this row
                        // shows only the count.
                        t.setVisibility(View.GONE);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else if (row instanceof Row.VersionLabelRow) {
                        VersionLabelViewHolder viewHolder = (VersionLabelViewHolder)holder;
                        TextView versionTextView = viewHolder.getVersionTextView();
                        // The version name is inserted into the version_number string resource.
                        String versionText = this.context.getString(R.string.version_number, ((Row.VersionLabelRow) row).getVersionName());
                        versionTextView.setText(versionText);
                    } else if (row instanceof Row.SignoutFooterRow) {
                        FooterTextViewHolder viewHolder = (FooterTextViewHolder)holder;
                        viewHolder.getTextView().setText(((Row.SignoutFooterRow) row).getTextId());
                        // Tapping anywhere on the footer hands this row to the press listener.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else if (row instanceof Row.EmptyFooterRow) {
                        SectionFooterTextViewHolder viewHolder = (SectionFooterTextViewHolder)holder;
                        TextView text = viewHolder.getTextView();
                        // Clears the text, hides it and removes the listener. A holder last used
                        // by AddSourceRow or ExportDataRow then neither shows their text nor
                        // reacts to taps as a blank footer.
                        text.setText("");
                        labelView = viewHolder.getTextView();
                        labelView.setVisibility(View.GONE);
                        viewHolder.itemView.setOnClickListener(null);
                    } else if (row instanceof Row.EditProfileHeaderRow) {
                        SectionTitleWithAccessoryViewHolder viewHolder = (SectionTitleWithAccessoryViewHolder)holder;
                        viewHolder.getTextView().setText(((Row.EditProfileHeaderRow)row).getTitleTextId());

                        // The accessory always shows the generic "edit" resource in capitals,
                        // whatever editProfileTextId holds, and it is made visible because title
                        // rows hide it.
                        viewHolder.getAccessoryText().setText(R.string.generic_edit);
                        TextView accessoryText = viewHolder.getAccessoryText();
                        accessoryText.setAllCaps(true);
                        accessoryText = viewHolder.getAccessoryText();
                        accessoryText.setVisibility(View.VISIBLE);
                        // Only the accessory is clickable here, not the whole row. A holder later
                        // reused for a plain title keeps this listener, but its accessory is GONE
                        // there and so receives no taps.
                        viewHolder.getAccessoryText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else if (row instanceof Row.BiometricSignInRow) {
                        ListItemWithSwitchViewHolder viewHolder = (ListItemWithSwitchViewHolder)holder;
                        viewHolder.getTextView().setText(R.string.biometric_sign_in);
                        Switch switchControl = viewHolder.getSwitchControl();
                        // The listener of the row this holder showed before would take the new
                        // state as a toggle of that row.
                        switchControl.setOnCheckedChangeListener(null);
                        switchControl.setChecked(((Row.BiometricSignInRow)row).isChecked());
                        // A new listener is made on each bind and captures this bind's row. The
                        // handler therefore receives the row as it was built, not the switch's new
                        // state: for a row with isChecked false and isEnabled true, turning the
                        // switch on still passes a row whose isChecked is false.
                        viewHolder.getSwitchControl().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The switch cannot be turned on while biometric sign in is unavailable
                                if (!((Row.BiometricSignInRow)row).isEnabled()) {
                                    // The listener is detached while unchecking, so it does not
                                    // run a second time and the row press listener is invoked
                                    // once for this toggle.
                                    buttonView.setOnCheckedChangeListener(null);
                                    buttonView.setChecked(false);
                                    buttonView.setOnCheckedChangeListener(this);
                                }

                                // Runs for every user toggle, including one just reverted because
                                // the row is disabled. For a disabled, unchecked row, flipping the
                                // switch on snaps it back off and still reports the row once.
                                onRowPressListener.invoke(row);
                            }
                        });
                        // The switch row is drawn with rounded top corners and a bottom border.
                        viewHolder.setRounding(RoundedCornersViewHolder.Rounding.Top);
                        viewHolder.setBottomBorderVisible(true);
                        // A tap on the row area also reports the row but does not change the
                        // switch. The handler gets the same callback as for a toggle.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else if (row instanceof Row.ConnectedAppRow) {
                        ConnectedAppViewHolder viewHolder = (ConnectedAppViewHolder)holder;
                        TextView bottomTextView = viewHolder.getBottomTextView();

                        // Expiry is checked against SynchronizedTime's current time at bind time.
                        // A connection that expires while the row is on screen keeps its old text
                        // until the row is bound again.
                        if (((Row.ConnectedAppRow)row).getConnection().isExpired(SynchronizedTime.Companion.getTime())) {
                            value = this.context.getResources().getString(R.string.account_summary_connection_expired);
                        } else {
                            // The consent's creation date is formatted with the shared DateFormat
                            // and inserted into the "sharing since" string.
                            String formattedDate = dateFormat.format(((Row.ConnectedAppRow)row).getConsent().getCreateDate());
                            value = this.context.getResources().getString(R.string.account_summary_app_sharing_since, formattedDate);
                        }

                        bottomTextView.setText(value);
                        TextView topTextView = viewHolder.getTopTextView();
                        topTextView.setText(((Row.ConnectedAppRow)row).getAppName());

                        // The drawable icon is preferred. Without one, the fallback bitmap is set,
                        // which may itself be null.
                        Drawable icon = ((Row.ConnectedAppRow) row).getAppIcon();
                        if (icon == null) {
                            viewHolder.getIconImageView().setImageBitmap(((Row.ConnectedAppRow)row).getFallbackIcon());
                        } else {
                            viewHolder.getIconImageView().setImageDrawable(icon);
                        }

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else if (row instanceof Row.DeactivatedAppRow) {
                        ConnectedAppViewHolder viewHolder = (ConnectedAppViewHolder)holder;
                        TextView bottomTextView = viewHolder.getBottomTextView();
                        // Deactivated apps always show the fixed "disconnected" text instead of a
                        // date or expiry message.
                        bottomTextView.setText(R.string.generic_disconnected);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });

                        TextView topTextView = viewHolder.getTopTextView();
                        topTextView.setText(((Row.DeactivatedAppRow)row).getAppName());
                        Drawable icon = ((Row.DeactivatedAppRow)row).getAppIcon();
                        ImageView image = viewHolder.getIconImageView();

                        // Uses the same icon preference as the connected-app branch, so a recycled
                        // holder never keeps the other row's icon.
                        if (icon == null) {
                            bitmap = ((Row.DeactivatedAppRow)row).getFallbackIcon();
                            image.setImageBitmap(bitmap);
                        } else {
                            image.setImageDrawable(icon);
                        }
                    } else if (row instanceof Row.UpdatePasscodeRow) {
                        SingleTextViewCaretViewHolder viewHolder = (SingleTextViewCaretViewHolder)holder;
                        viewHolder.getTextView().setText(R.string.update_passcode);
                        // Rounded bottom corners and no bottom border. Every chevron-row branch
                        // sets both values, because holders are shared among the five row types.
                        viewHolder.setRounding(RoundedCornersViewHolder.Rounding.Bottom);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                        viewHolder.setBottomBorderVisible(false);
                    } else if (row instanceof Row.LicensesRow) {
                        SingleTextViewCaretViewHolder viewHolder = (SingleTextViewCaretViewHolder)holder;
                        viewHolder.getTextView().setText(R.string.account_summary_licenses);
                        // Same styling as the update-passcode row: rounded bottom corners and no
                        // bottom border.
                        viewHolder.setRounding(RoundedCornersViewHolder.Rounding.Bottom);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                        viewHolder.setBottomBorderVisible(false);
                    } else if (row instanceof Row.PrivacyPolicyRow) {
                        SingleTextViewCaretViewHolder viewHolder = (SingleTextViewCaretViewHolder)holder;
                        viewHolder.getTextView().setText(R.string.account_summary_privacy_policy);
                        // No rounding and a visible border, which styles it as a middle row.
                        viewHolder.setRounding(RoundedCornersViewHolder.Rounding.None);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                        viewHolder.setBottomBorderVisible(true);
                    } else if (row instanceof Row.FaqRow) {
                        SingleTextViewCaretViewHolder viewHolder = (SingleTextViewCaretViewHolder)holder;
                        viewHolder.getTextView().setText(R.string.account_summary_faq);
                        // Rounded top corners with a border below, which styles it as the first
                        // row of a group.
                        viewHolder.setRounding(RoundedCornersViewHolder.Rounding.Top);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                        viewHolder.setBottomBorderVisible(true);
                    } else if (row instanceof Row.TermsOfServiceRow) {
                        SingleTextViewCaretViewHolder viewHolder = (SingleTextViewCaretViewHolder)holder;
                        viewHolder.getTextView().setText(R.string.account_summary_terms_of_service);
                        // No rounding and a visible border, like the privacy policy row.
                        viewHolder.setRounding(RoundedCornersViewHolder.Rounding.None);
                        viewHolder.setBottomBorderVisible(true);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    } else {
                        // Every nested Row subclass has a branch above or is DidRow, so this throw
                        // is reached only if a new subclass is added without its own branch.
                        if (!(row instanceof Row.DidRow)) {
                            throw new NoWhenBranchMatchedException();
                        }

                        DidListItemViewHolder viewHolder = (DidListItemViewHolder)holder;
                        viewHolder.getTitleTextView().setText(R.string.did);
                        TextView detailTextView;

                        DidDocument didDocument = ((Row.DidRow)row).getDid();

                        // Without a document the detail line shows "--". Otherwise it shows the
                        // document's id.
                        if (didDocument == null) {
                            detailTextView = viewHolder.getDetailTextView();
                            detailTextView.setText("--");
                        } else {
                            detailTextView = viewHolder.getDetailTextView();
                            detailTextView.setText(didDocument.getId());
                        }

                        // The whole item is clickable and hands the DID row, including its user
                        // identifier, to the press listener.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                onRowPressListener.invoke(row);
                            }
                        });
                    }
                }
            }
        }

    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // An unknown code, such as the 0 that getItemViewType returns for a missing row or type,
        // gives null here and is rejected just below.
        ViewType viewTypeEnum = ViewType.Companion.fromCode(viewType);
        if (viewTypeEnum == null) {
            throw new IllegalArgumentException("Unrecognized view type");
        } else {
            RecyclerView.ViewHolder holder;
            // Each case inflates its holder with the parent's context. The holder class chosen
            // here must match the cast in the onBindViewHolder branch for every row that reports
            // this type.
            switch (viewTypeEnum) {
                case SectionTitle:
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    holder = new SectionTitleWithAccessoryViewHolder(inflater, parent);
                    break;
                case RowWithTextViews:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new DateRangeViewHolder(inflater, parent);
                    break;
                case ProfilePicture:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new ProfilePictureViewHolder(inflater, parent);
                    break;
                case SectionFooter:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new SectionFooterTextViewHolder(inflater, parent);
                    break;
                case DoubleTextViewWithCaret:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new DoubleTextCaretViewHolder(inflater, parent);
                    break;
                case RowWithSpinner:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new SpinnerRowViewHolder(inflater, parent);
                    break;
                case FooterWithCenteredTextView:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new FooterTextViewHolder(inflater, parent);
                    break;
                case ConnectedApp:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new ConnectedAppViewHolder(inflater, parent);
                    break;
                case VersionLabel:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new VersionLabelViewHolder(inflater, parent);
                    break;
                case Provider:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new ProviderSingleViewHolder(inflater, parent);
                    break;
                case RowWithSwitch:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new ListItemWithSwitchViewHolder(inflater, parent);
                    break;
                case SingleLabelWithChevron:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new SingleTextViewCaretViewHolder(inflater, parent);
                    break;
                case DID:
                    inflater = LayoutInflater.from(parent.getContext());
                    holder = new DidListItemViewHolder(inflater, parent);
                    break;
                default:
                    // Every current ViewType constant has a case above, so this is reached only if
                    // a constant is added without one.
                    throw new NoWhenBranchMatchedException();
            }

            return holder;
        }
    }

    /** The context for showing UI */
    @NotNull
    private final Context context;

    /** The ui data that is set to the adapter */
    @NotNull
    private List<? extends Row> rows;

    /**
     * One formatter serves every adapter instance. It is created when the class is first
     * initialised and uses the default locale's medium date style from that moment.
     */
    private static final DateFormat dateFormat;

    /** Listen for row press events */
    @NotNull
    private final Function1<Row, Unit> onRowPressListener;

    static {
        // getDateInstance with no arguments gives the default style for the default locale, the
        // format used for both date rows and connected-app consent dates.
        dateFormat = SimpleDateFormat.getDateInstance();
    }
}
