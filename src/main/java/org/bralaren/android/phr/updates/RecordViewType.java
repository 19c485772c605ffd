/*
 * Defines the record views for health records. Each constant groups one or more FHIRRecordType
 * values with a string resource for its update text and a drawable icon. The nested lookup maps a
 * FHIRRecordType back to its view. It searches the primary views first and then, only when
 * BuildConfig.BLUE_BUTTON_UI_ENABLED is true, the secondary Coverage and ExplanationOfBenefits
 * views.
 */
package org.bralaren.android.phr.updates;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.BuildConfig;
import org.bralaren.android.phr.R;

public enum RecordViewType {
    Allergies(CollectionsKt.listOf(FHIRRecordType.Allergies), R.string.allergies, R.string.allergies_update_format, R.drawable.allergies),
    ClinicalVitals(CollectionsKt.listOf(FHIRRecordType.ClinicalVitals), R.string.vitals, R.string.vitals_update_format, R.drawable.clinical_vitals),
    Conditions(CollectionsKt.listOf(FHIRRecordType.Conditions), R.string.conditions, R.string.conditions_update_format, R.drawable.conditions),
    Immunizations(CollectionsKt.listOf(FHIRRecordType.Immunizations), R.string.immunizations, R.string.immunizations_update_format, R.drawable.immunizations),
    LabResults(CollectionsKt.listOf(FHIRRecordType.LaboratoryResults), R.string.lab_results, R.string.lab_results_update_format, R.drawable.lab_results),
    /**
     * Medications is the only view built from several record types, so orders, statements and
     * requests all resolve to it.
     */
    Medications(CollectionsKt.listOf(FHIRRecordType.MedicationOrders, FHIRRecordType.MedicationStatements, FHIRRecordType.MedicationRequests), R.string.medications, R.string.medications_update_format, R.drawable.medications),
    Procedures(CollectionsKt.listOf(FHIRRecordType.Procedures), R.string.procedures, R.string.procedures_update_format, R.drawable.procedures),
    /**
     * Coverage and ExplanationOfBenefits reuse the procedures drawable as their icon.
     */
    Coverage(CollectionsKt.listOf(FHIRRecordType.Coverage), R.string.coverage, R.string.coverage_update_format, R.drawable.procedures),
    ExplanationOfBenefits(CollectionsKt.listOf(FHIRRecordType.ExplanationOfBenefit), R.string.explanation_of_benefits, R.string.explanation_of_benefits_update_format, R.drawable.procedures);
    
    @NotNull
    public static final RecordViewTypeLookup Companion = new RecordViewTypeLookup(null);
    @NotNull
    private static final List<RecordViewType> primaryViews = CollectionsKt.listOf(Allergies, ClinicalVitals, Conditions, Immunizations, LabResults, Medications, Procedures);
    @NotNull
    private static final List<RecordViewType> secondaryViews = CollectionsKt.listOf(Coverage, ExplanationOfBenefits);
    private final int iconRes;
    @NotNull
    private final List<FHIRRecordType> recordTypes;
    private final int updateFormatRes;

    @NotNull
    public final List<FHIRRecordType> getRecordTypes() {
        return this.recordTypes;
    }

    private RecordViewType(List<? extends FHIRRecordType> recordTypes, @StringRes int labelRes, @StringRes int updateFormatRes, @DrawableRes int iconRes) {
        // The unchecked cast only narrows the wildcard element type; because of erasure it has no
        // effect at runtime.
        this.recordTypes = (List<FHIRRecordType>) recordTypes;
        this.updateFormatRes = updateFormatRes;
        this.iconRes = iconRes;
    }

    public final int getUpdateFormatRes() {
        return this.updateFormatRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    /**
     * Stateless helper reached through the Companion field; it keeps no data of its own.
     */
    public static final class RecordViewTypeLookup {
        private RecordViewTypeLookup() {
        }

        public RecordViewTypeLookup(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        // Secondary views are only included when the flag is set
        private final List<RecordViewType> getVisibleRecordViewTypes() {
            // plus builds a new list on each call, with the primary views first so they are
            // searched before the secondary ones.
            return BuildConfig.BLUE_BUTTON_UI_ENABLED
                    ? CollectionsKt.plus(RecordViewType.primaryViews, RecordViewType.secondaryViews)
                    : RecordViewType.primaryViews;
        }

        @Nullable
        public final RecordViewType findForRecordType(@NotNull FHIRRecordType recordType) {
            RecordViewType viewType;
            Intrinsics.checkParameterIsNotNull(recordType, "recordType");
            Iterator<RecordViewType> iterator = getVisibleRecordViewTypes().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    viewType = null;
                    break;
                }
                viewType = iterator.next();
                if (viewType.getRecordTypes().contains(recordType)) {
                    break;
                }
            }
            return viewType;
        }
    }
}
