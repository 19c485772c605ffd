/*
 * Enumerates the record categories, each tying a list of FHIRRecordType values to a title string
 * resource and an icon drawable resource. Two static lists split the categories into a primary
 * group and a secondary group. The companion's categoryFor resolves a record type to its category
 * by scanning the visible categories in order. The secondary group is scanned only when
 * BuildConfig.BLUE_BUTTON_UI_ENABLED is set. Several categories share one icon, so the icon does
 * not identify a category.
 */
package org.bralaren.android.phr.domain.resource;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.BuildConfig;
import org.bralaren.android.phr.R;

public enum ResourceDetailCategory {
    Allergy(CollectionsKt.listOf(FHIRRecordType.Allergies), R.string.allergy, R.drawable.allergies),
    ClinicalVital(CollectionsKt.listOf(FHIRRecordType.ClinicalVitals), R.string.clinical_vital, R.drawable.clinical_vitals),
    Condition(CollectionsKt.listOf(FHIRRecordType.Conditions), R.string.condition, R.drawable.conditions),
    DiagnosticReport(CollectionsKt.listOf(FHIRRecordType.DiagnosticReports), R.string.diagnostic_report, R.drawable.lab_results),
    Immunization(CollectionsKt.listOf(FHIRRecordType.Immunizations), R.string.immunization, R.drawable.immunizations),
    LabResult(CollectionsKt.listOf(FHIRRecordType.LaboratoryResults), R.string.lab_result, R.drawable.lab_results),
    /**
     * The only category spanning several record types; any of these four medication types maps
     * here.
     */
    Medications(CollectionsKt.listOf(FHIRRecordType.MedicationOrders, FHIRRecordType.MedicationStatements, FHIRRecordType.MedicationRequests, FHIRRecordType.Medications), R.string.medication, R.drawable.medications),
    Procedures(CollectionsKt.listOf(FHIRRecordType.Procedures), R.string.procedure, R.drawable.procedures),
    Coverage(CollectionsKt.listOf(FHIRRecordType.Coverage), R.string.coverage, R.drawable.procedures),
    ExplanationOfBenefit(CollectionsKt.listOf(FHIRRecordType.ExplanationOfBenefit), R.string.explanation_of_benefits, R.drawable.procedures),
    /**
     * With an empty record type list, categoryFor can never return this constant, even though it
     * is always in the scanned list.
     */
    Unreadable(CollectionsKt.emptyList(), R.string.unknown_record_type, R.drawable.unreadable_records);

    public static final Companion Companion = new Companion(null);
    /**
     * Order matters: categoryFor returns the first match in this list and checks the secondary
     * list only afterwards.
     */
    private static final List<ResourceDetailCategory> primaryCategories = CollectionsKt.listOf(Allergy, ClinicalVital, Condition, DiagnosticReport, Immunization, LabResult, Medications, Procedures);
    private static final List<ResourceDetailCategory> secondaryCategories = CollectionsKt.listOf(Coverage, ExplanationOfBenefit);
    private final int iconResId;
    private final List<FHIRRecordType> recordTypes;
    private final int titleResId;

    private ResourceDetailCategory(List<? extends FHIRRecordType> recordTypes, int titleResId, int iconResId) {
        // Stored as given after a cast to the exact element type, without a copy.
        this.recordTypes = (List<FHIRRecordType>) recordTypes;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public static final List<ResourceDetailCategory> getPrimaryCategories() {
        return ResourceDetailCategory.primaryCategories;
    }

    public static final List<ResourceDetailCategory> getSecondaryCategories() {
        return ResourceDetailCategory.secondaryCategories;
    }

    public final List<FHIRRecordType> getRecordTypes() {
        return this.recordTypes;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The static Companion field is built through this constructor with a null marker, which
         * is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Secondary categories are only included when the flag is set; Unreadable always comes last.
        private final List<ResourceDetailCategory> visibleCategories() {
            return CollectionsKt.plus(BuildConfig.BLUE_BUTTON_UI_ENABLED ? CollectionsKt.plus(ResourceDetailCategory.getPrimaryCategories(), ResourceDetailCategory.getSecondaryCategories()) : ResourceDetailCategory.getPrimaryCategories(), CollectionsKt.listOf(Unreadable));
        }

        /**
         * Returns the first visible category whose record types contain recordType, or null when
         * none does. For example, MedicationRequests yields Medications. Coverage yields null when
         * the flag is off, because Coverage is then left out of the scanned list.
         */
        public final ResourceDetailCategory categoryFor(FHIRRecordType recordType) {
            Object candidate;
            Intrinsics.checkNotNullParameter(recordType, "recordType");
            // visibleCategories builds a fresh list on each call, so a lookup always reflects the
            // flag's value.
            Iterator<ResourceDetailCategory> iterator = visibleCategories().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    candidate = iterator.next();
                    if (((ResourceDetailCategory) candidate).getRecordTypes().contains(recordType)) {
                        break;
                    }
                } else {
                    candidate = null;
                    break;
                }
            }
            return (ResourceDetailCategory) candidate;
        }
    }
}
