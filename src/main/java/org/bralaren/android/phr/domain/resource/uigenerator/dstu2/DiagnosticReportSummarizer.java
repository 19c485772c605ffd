/*
 * Turns a DSTU2 DiagnosticReport into display strings and detail rows. Each text getter reads a
 * CodeableConcept through the Companion helper getCodeableConceptText. It falls back to a
 * localized default string when the field is absent or empty, or when the helper gives null.
 * getResourceDetailEntries builds rows in a fixed order: status, issued, effective, performer,
 * then the rows toDetailItems makes from the code. It leaves out any row whose value is missing or
 * formats to null. Every method returns its result at once rather than suspending.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import org.hl7.fhir.dstu2.model.CodeableConcept;
import org.hl7.fhir.dstu2.model.DateTimeType;
import org.hl7.fhir.dstu2.model.DiagnosticReport;
import org.hl7.fhir.dstu2.model.InstantType;
import org.hl7.fhir.dstu2.model.Period;
import org.hl7.fhir.dstu2.model.Reference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.bralaren.android.phr.R;
import org.bralaren.android.phr.domain.resource.ReferenceResolver;
import org.bralaren.android.phr.domain.resource.ResourceDetailItem;

public final class DiagnosticReportSummarizer extends DSTU2UIResourceGenerator<DiagnosticReport> {
    @Override
    public boolean isSupported(IBaseResource resource) {
        // Only DiagnosticReport instances are accepted, which lets every override take its
        // resource parameter as that type.
        return resource instanceof DiagnosticReport;
    }

    @Override
    public Object getResourceType(Context context, DiagnosticReport resource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        // Fetched first so each early return below can use it.
        String string = context.getString(R.string.diagnostic_report);
        // A category whose text reads "Laboratory" gives "Laboratory"; an empty category, or one
        // for which the helper returns null, gives the localized diagnostic report label.
        CodeableConcept category = resource.getCategory();
        if (category.isEmpty()) {
            return string;
        }
        String codeableConceptText = Companion.getCodeableConceptText(category);
        return codeableConceptText != null ? codeableConceptText : string;
    }

    @Override
    public Object getResourceDetailTitle(Context context, DiagnosticReport resource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        String string = context.getString(R.string.unknown_diagnostic_value);
        // Both hasCode and isEmpty are checked, so a code element that exists but carries nothing
        // still falls back to the unknown value.
        if (!resource.hasCode()) {
            return string;
        }
        CodeableConcept code = resource.getCode();
        if (code.isEmpty()) {
            return string;
        }
        String codeableConceptText = Companion.getCodeableConceptText(code);
        return codeableConceptText != null ? codeableConceptText : string;
    }

    @Override
    public Object getResourceSummaryValues(Context context, DiagnosticReport resource, ReferenceResolver referenceResolver, Continuation<? super Pair<String, String>> continuation) {
        String string = context.getString(R.string.unknown_diagnostic_value);
        if (!resource.hasCode()) {
            return new Pair<>(string, null);
        }
        CodeableConcept code = resource.getCode();
        if (code.isEmpty()) {
            return new Pair<>(string, null);
        }
        // Follows the same rule as the detail title; the pair's second slot stays null on every
        // path.
        String codeableConceptText = Companion.getCodeableConceptText(code);
        if (codeableConceptText != null) {
            string = codeableConceptText;
        }
        return new Pair<>(string, null);
    }

    @Override
    public Object getStatus(Context context, DiagnosticReport resource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        String string;
        // With a status, the enum's display text is used as it is; without one, the localized
        // unknown status is used.
        if (resource.hasStatus()) {
            DiagnosticReport.DiagnosticReportStatus status = resource.getStatus();
            string = status.getDisplay();
        } else {
            string = context.getString(R.string.unknown_status);
        }
        return string;
    }

    @Override
    public Object getResourceDetailEntries(Context context, DiagnosticReport resource, ReferenceResolver referenceResolver, Continuation<? super List<ResourceDetailItem>> continuation) {
        // Rows are appended in a fixed order, so callers get status first and code rows last.
        ArrayList<ResourceDetailItem> arrayList = new ArrayList<>();
        if (resource.hasStatus()) {
            DiagnosticReport.DiagnosticReportStatus status = resource.getStatus();
            String label = context.getString(R.string.status);
            String display = status.getDisplay();
            arrayList.add(new ResourceDetailItem(label, display));
        }
        // Shared by the issued and effective branches; each branch assigns it before reading it.
        String formatInstant;
        // The issued row is added only when the instant formats to a non-null string.
        if (resource.hasIssued()) {
            Companion companion = Companion;
            InstantType issuedElement = resource.getIssuedElement();
            formatInstant = companion.formatInstant(issuedElement);
            if (formatInstant != null) {
                String label = context.getString(R.string.issued);
                arrayList.add(new ResourceDetailItem(label, formatInstant));
            }
        }
        // The period wins when both effective forms are present. A period that formats to null
        // gives no effective row and does not fall through to the date-time.
        if (resource.hasEffectivePeriod()) {
            Companion companion = Companion;
            Period effectivePeriod = resource.getEffectivePeriod();
            formatInstant = companion.formatPeriod(effectivePeriod);
            if (formatInstant != null) {
                String label = context.getString(R.string.effective);
                arrayList.add(new ResourceDetailItem(label, formatInstant));
            }
        } else if (resource.hasEffectiveDateTimeType()) {
            Companion companion = Companion;
            DateTimeType effectiveDateTimeType = resource.getEffectiveDateTimeType();
            formatInstant = companion.formatDateTime(effectiveDateTimeType);
            if (formatInstant != null) {
                String label = context.getString(R.string.effective);
                arrayList.add(new ResourceDetailItem(label, formatInstant));
            }
        }
        if (resource.hasPerformer()) {
            Reference performer = resource.getPerformer();
            String display = performer.getDisplay();
            // Only the reference's display text is used; the reference is not resolved through
            // referenceResolver, and one with no display gives no row.
            if (display != null) {
                String label = context.getString(R.string.performer);
                arrayList.add(new ResourceDetailItem(label, display));
            }
        }
        // toDetailItems may add any number of rows, including none.
        if (resource.hasCode()) {
            Companion companion = Companion;
            CodeableConcept code = resource.getCode();
            arrayList.addAll(companion.toDetailItems(context, code));
        }
        return arrayList;
    }
}
