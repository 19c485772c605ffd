/*
 * Turns a DSTU2 Observation into the strings a record screen shows: a title, a status line, a
 * summary value with an optional unit, and an ordered list of labelled detail items. Private
 * helpers each derive one piece (value and unit, reference ranges, interpretations, comments), and
 * the public overrides combine them with fallbacks, so one helper's output can feed both the
 * summary and the detail list. Values come only from observations whose inferred record type is
 * laboratory results or clinical vitals. A panel whose code matches bloodPressureCode is rendered
 * as a single systolic/diastolic pair. Labels are Android string resources read through the passed
 * Context.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import org.hl7.fhir.dstu2.model.CodeableConcept;
import org.hl7.fhir.dstu2.model.Coding;
import org.hl7.fhir.dstu2.model.DateTimeType;
import org.hl7.fhir.dstu2.model.InstantType;
import org.hl7.fhir.dstu2.model.Observation;
import org.hl7.fhir.dstu2.model.Period;
import org.hl7.fhir.dstu2.model.Quantity;
import org.hl7.fhir.dstu2.model.Range;
import org.hl7.fhir.dstu2.model.Reference;
import org.hl7.fhir.dstu2.model.Type;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.R;
import org.bralaren.android.phr.data.fhir.util.BaseResource2ExtKt;
import org.bralaren.android.phr.domain.resource.ReferenceResolver;
import org.bralaren.android.phr.domain.resource.ResourceDetailItem;
import org.bralaren.android.phr.domain.resource.SummaryException;

public final class ObservationSummarizer extends DSTU2UIResourceGenerator<Observation> {
    /**
     * LOINC system URI and codes that bloodPressureValue matches, through containsCode, against
     * the observation code and its component codes.
     */
    private static final String loincSystem = "http://loinc.org";
    private static final String bloodPressureCode = "55284-4";
    private static final String systolicCode = "8480-6";
    private static final String diastolicCode = "8462-4";

    /**
     * Used only by interpretations(), to turn a bare interpretation code into display text when
     * the coding carries no display.
     */
    private final ValueSetCodeLookup valueSetManager;

    public ObservationSummarizer(ValueSetCodeLookup observationInterpretationValueSetManager) {
        super();
        this.valueSetManager = observationInterpretationValueSetManager;
    }

    @Override
    public boolean isSupported(IBaseResource resource) {
        // isInstance returns false for null, so a null resource is reported as unsupported rather
        // than causing an exception.
        return Observation.class.isInstance(resource);
    }

    /**
     * Returns null unless the observation code matches bloodPressureCode and both a systolic and a
     * diastolic component hold a Quantity that Companion.formatQuantity can format. Only the first
     * component that matches each code is used; the break means a later duplicate is ignored.
     */
    private Pair<String, String> bloodPressureValue(Observation resource) {
        Pair<String, String> bpValue = null;
        if(containsCode(resource.getCode(), loincSystem, bloodPressureCode)) {
            Quantity systolic = null, diastolic = null;

            Observation.ObservationComponentComponent systComp = null;
            Observation.ObservationComponentComponent diastComp = null;

            // Search for the systolic component by checking each component's code against the
            // LOINC system and systolicCode.
            for (Observation.ObservationComponentComponent component : resource.getComponent()) {
                if (containsCode(component.getCode(), loincSystem, systolicCode)) {
                    systComp = component;
                    break;
                }
            }
            // A matching component whose value is not a Quantity, for example a string, leaves
            // systolic null and so ends the pairing.
            if (systComp != null) {
                Type value = systComp.getValue();
                if(Quantity.class.isInstance(value)) {
                    systolic = (Quantity) value;
                }
            }

            // the diastolic component is only looked up once a systolic quantity was found
            if (systolic != null) {
                for (Observation.ObservationComponentComponent component : resource.getComponent()) {
                    if (containsCode(component.getCode(), loincSystem, diastolicCode)) {
                        diastComp = component;
                        break;
                    }
                }
                if (diastComp != null) {
                    Type value = diastComp.getValue();
                    if(Quantity.class.isInstance(value)) {
                        diastolic = (Quantity) value;
                    }
                }
            }

            // Both quantities must be present; otherwise bpValue stays null and componentValues
            // lists the components one by one instead.
            if(systolic != null && diastolic != null) {
                Pair<String, String> sysValue = Companion.formatQuantity(systolic);
                Pair<String, String> diastValue;
                // The short-circuit && formats the diastolic quantity only when the systolic one
                // formatted to a non-null pair.
                if(sysValue != null && (diastValue = Companion.formatQuantity(diastolic)) != null) {
                    // If formatQuantity gives ("120", "mmHg") and ("80", "mmHg"), the result is
                    // ("120/80", "mmHg"). The systolic unit wins, and the diastolic unit is used
                    // only when the systolic one is null.
                    bpValue = new Pair<>(sysValue.getFirst() + '/' + diastValue.getFirst(), sysValue.getSecond() != null ? sysValue.getSecond() : diastValue.getSecond());
                }
            }
        }

        return bpValue;
    }

    /**
     * Splits the comments at each newline, trims each line with TrimmedTextFunction and rejoins
     * the lines with newlines, so lines " a " and " b " become "a" and "b". The limit of -1 means
     * no truncation, so the "..." marker is never appended. Returns null when the observation has
     * no comments or the supplier yields null.
     */
    private String comments(Observation observation) {
        String comments = null;
        if(observation.hasComments()) {
            String rawComments = Companion.invokeOrNull(new CommentsSupplier(observation));
            if(rawComments != null) {
                comments = CollectionsKt.joinToString(StringsKt.split(rawComments, new String[]{"\n"}, false, 0), "\n", "", "", -1, "...", TrimmedTextFunction.INSTANCE);
            }
        }

        return comments;
    }

    /**
     * Throws when there are no components. valueAndUnit calls this only once hasComponent is known
     * to be true, so that error does not arise on that path.
     */
    private Pair<String, String> componentValues(Observation observation) throws SummaryException.InvalidSummaryException {
        if(!observation.hasComponent()) {
            throw new SummaryException.InvalidSummaryException("Must Have Components");
        }

        Pair<String, String> values = bloodPressureValue(observation);

        // This is not a pairable blood pressure panel, or its quantities would not format, so
        // every component goes on one line, joined by ", ". The unit stays null because each part
        // already carries its own unit.
        if(values == null) {
            values = new Pair<>(
                CollectionsKt.joinToString(
                    observation.getComponent(),
                    ", ",
                    "",
                    "",
                    -1,
                    "...",
                    component -> {
                        String msg = "Unknown";
                        Type quantityType = component.getValue();
                        if(Quantity.class.isInstance(quantityType)) {
                            Quantity quantity = (Quantity) quantityType;
                            // The value is concatenated through its toString, so code text "Pulse"
                            // with value 72 and unit "/min" gives "Pulse: 72 /min". A component
                            // whose value is not a Quantity shows as "Unknown".
                            msg = Companion.getCodeableConceptText(component.getCode()) + ": " + quantity.getValue() + " " + quantity.getUnit();
                        }

                        return msg;
                    }
                ),
                null
            );
        }

        return values;
    }

    /**
     * Builds one display string per interpretation coding, in coding order: the coding's own
     * display if present, otherwise valueSetManager's display for its code. A coding with neither,
     * or whose code the lookup resolves to null, is dropped, so the result can be shorter than the
     * codings list.
     */
    private List<String> interpretations(Context context, Observation observation) {
        List<Coding> codings = Companion.invokeOrNull(new InterpretationCodingsSupplier(observation));
        // Returning an empty list lets callers iterate or take firstOrNull without a null check.
        if(codings == null) {
            return CollectionsKt.emptyList();
        }

        List <String> interpretations = new ArrayList<>();
        Iterator iterator = codings.iterator();

        while(iterator.hasNext()) {
            Coding coding = (Coding)iterator.next();
            String display = Companion.invokeOrNull(new DisplaySupplier(coding));
            if(display == null) {
                String code = Companion.invokeOrNull(new CodeSupplier(coding));
                if(code != null) {
                    display = this.valueSetManager.findDisplay(context, code);
                }
            }

            if(display != null) {
                interpretations.add(display);
            }
        }

        return interpretations;
    }

    /**
     * Prefers the component's free text. Otherwise low and high are copied into a new Range for
     * Companion.formatRange. The result can still be null, and referenceRanges drops it.
     */
    private String referenceRangeText(Observation.ObservationReferenceRangeComponent component) {
        String refRangeText = Companion.invokeOrNull(new ReferenceRangeTextSupplier(component));
        if(refRangeText == null) {
            Range range = new Range();
            range.setLow(component.getLow());
            range.setHigh(component.getHigh());
            refRangeText = Companion.formatRange(range);
        }

        return refRangeText;
    }

    /**
     * Returns one string per reference range component that yields text, in component order; an
     * absent list gives an empty list.
     */
    private List<String> referenceRanges(Observation observation) {
        List<Observation.ObservationReferenceRangeComponent> referenceRanges = Companion.invokeOrNull(new ReferenceRangesSupplier(observation));
        if(referenceRanges == null) {
            return CollectionsKt.emptyList();
        }

        List <String> refRanges = new ArrayList<>();
        for (Observation.ObservationReferenceRangeComponent component : referenceRanges) {
            String refRange = referenceRangeText(component);

            if (refRange != null) {
                refRanges.add(refRange);
            }
        }

        return refRanges;
    }

    /**
     * Yields (value, unit) for laboratory-results and clinical-vitals observations. The unit can
     * be null, as when the value is a data-absent reason's text. Anything thrown inside the try,
     * including by record-type inference, is swallowed and leaves the result null.
     */
    private Pair<String, String> valueAndUnit(Context context, Observation observation) {
        Pair<String, String> valueAndUnit = null;

        try {
            FHIRRecordType recordType = BaseResource2ExtKt.inferRecordType(observation);
            // The switch has no default, so any other record type skips it with valueAndUnit still
            // null.
            switch (recordType) {
                case LaboratoryResults: {
                    // Lab results: a value wins. With no value, the data-absent reason's text is
                    // shown without a unit. With neither, or with an empty reason, there is
                    // nothing to show.
                    if(!observation.hasValue() && !observation.hasDataAbsentReason()) {
                        return null;
                    }

                    if(!observation.hasValue()) {
                        CodeableConcept codableConcept = observation.getDataAbsentReason();
                        if(codableConcept.isEmpty()) {
                            return null;
                        } else {
                            var text = Companion.getCodeableConceptText(codableConcept);
                            if(text != null) {
                                valueAndUnit = new Pair<>(text, null);
                            }
                        }
                    } else {
                        valueAndUnit = Companion.getObservationValue(observation);
                    }

                    break;
                }
                case ClinicalVitals: {
                    // Vitals add components as a third source, checked in order: value first, then
                    // components, then the data-absent reason.
                    if(!observation.hasValue() && !observation.hasComponent() && !observation.hasDataAbsentReason()) {
                        return null;
                    }

                    // Reached only when a data-absent reason is present; a reason whose text comes
                    // back null leaves the result null.
                    if(!observation.hasValue() && !observation.hasComponent()) {
                        CodeableConcept codableConcept = observation.getDataAbsentReason();
                        if(codableConcept.isEmpty()) {
                            return null;
                        }
                        var text = Companion.getCodeableConceptText(codableConcept);
                        if(text != null) {
                            valueAndUnit = new Pair<>(text, null);
                        }

                        break;
                    }

                    if(observation.hasValue()) {
                        valueAndUnit = Companion.getObservationValue(observation);
                    } else {
                        // hasComponent is known to be true here, so componentValues does not throw
                        // its missing-components error; a pairable panel gives, for example,
                        // ("120/80", "mmHg").
                        valueAndUnit = componentValues(observation);
                    }

                    break;
                }
            }
        } catch (Throwable ignored) {
        }

        return valueAndUnit;
    }

    /**
     * Builds the detail list in a fixed order: value, each reference range, each interpretation,
     * comments, status, issued, effective, each performer, then the items for the observation
     * code. An entry whose text resolves to null is skipped rather than added empty. The finished
     * list is returned directly as the result.
     */
    @Override
    public Object getResourceDetailEntries(
        Context context,
        Observation resource,
        ReferenceResolver referenceResolver,
        Continuation<? super List<ResourceDetailItem>> continuation) {

        List<ResourceDetailItem> details = new ArrayList<>();
        String rawValue, formattedKey;

        Pair<String, String> valueAndUnit = valueAndUnit(context, resource);
        if(valueAndUnit != null) {
            // Without a unit the value is shown as is; otherwise the
            // observation_value_with_unit_format resource combines value and unit, for example
            // "120/80" and "mmHg".
            if(valueAndUnit.getSecond() == null) {
                rawValue = valueAndUnit.getFirst();
            } else {
                rawValue = context.getString(R.string.observation_value_with_unit_format, valueAndUnit.getFirst(), valueAndUnit.getSecond());
            }

            formattedKey = context.getString(R.string.value);
            details.add(new ResourceDetailItem(formattedKey, rawValue));
        }

        for (String refRange : referenceRanges(resource)) {
            formattedKey = context.getString(R.string.reference_range);
            details.add(new ResourceDetailItem(formattedKey, refRange));
        }

        for(String interpretation: interpretations(context, resource)) {
            formattedKey = context.getString(R.string.interpretation);
            details.add(new ResourceDetailItem(formattedKey, interpretation));
        }

        String comments = comments(resource);
        if(comments != null) {
            formattedKey = context.getString(R.string.comments);
            details.add(new ResourceDetailItem(formattedKey, comments));
        }

        // Status shows the status enum's display and is added only when a status is set.
        if(resource.hasStatus()) {
            Observation.ObservationStatus status = resource.getStatus();
            formattedKey = context.getString(R.string.status);
            details.add(new ResourceDetailItem(formattedKey, status.getDisplay()));
        }

        // The issued timestamp is added only when it formats to non-null text.
        if(resource.hasIssued()) {
            InstantType issuedElement = resource.getIssuedElement();
            String formattedValue = Companion.formatInstant(issuedElement);
            if(formattedValue != null) {
                formattedKey = context.getString(R.string.issued);
                details.add(new ResourceDetailItem(formattedKey, formattedValue));
            }
        }

        // An effective period takes precedence. The date-time form is tried only when no period is
        // present, so at most one Effective entry is added, even when the period fails to format.
        if(resource.hasEffectivePeriod()) {
            Period effectivePeriod = resource.getEffectivePeriod();
            String formattedValue = Companion.formatPeriod(effectivePeriod);
            if(formattedValue != null) {
                formattedKey = context.getString(R.string.effective);
                details.add(new ResourceDetailItem(formattedKey, formattedValue));
            }
        } else if(resource.hasEffectiveDateTimeType()) {
            DateTimeType effectiveDateTimeType = resource.getEffectiveDateTimeType();
            String formattedValue = Companion.formatDateTime(effectiveDateTimeType);
            if(formattedValue != null) {
                formattedKey = context.getString(R.string.effective);
                details.add(new ResourceDetailItem(formattedKey, formattedValue));
            }
        }

        // Performers are listed by reference display only; a performer whose display is null adds
        // no entry.
        if(resource.hasPerformer()) {
            for(Reference performer: resource.getPerformer()) {
                rawValue = performer.getDisplay();
                if(rawValue != null) {
                    formattedKey = context.getString(R.string.performer);
                    details.add(new ResourceDetailItem(formattedKey, rawValue));
                }
            }
        }

        // Items from Companion.toDetailItems for the observation code come last, after all the
        // observation-specific entries.
        if(resource.hasCode()) {
            details.addAll(Companion.toDetailItems(context, resource.getCode()));
        }

        return details;
    }

    @Override
    public Object getResourceDetailTitle(Context context, Observation resource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        // The detail title is the same text as the resource type label.
        return getResourceType(context, resource, referenceResolver, continuation);
    }

    /**
     * Prefers the first interpretation over the observation's status display, and falls back to
     * the unknown_status string when neither exists.
     */
    @Override
    public Object getStatus(Context context, Observation resource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        String statusText = context.getString(R.string.unknown_status);
        // firstOrNull gives null for an empty list, so an observation with no resolvable
        // interpretation falls through to its status.
        String interpretation = CollectionsKt.firstOrNull(interpretations(context, resource));
        return interpretation != null ? interpretation : (
                resource.hasStatus() ? resource.getStatus().getDisplay() : statusText
        );
    }

    /**
     * Never returns null. When no value can be derived, it falls back to the comments, then the
     * first interpretation, then an empty string, each with a null unit.
     */
    @Override
    public Object getResourceSummaryValues(Context context, Observation resource, ReferenceResolver referenceResolver, Continuation<? super Pair<String, String>> continuation) {
        var valueAndUnit = valueAndUnit(context, resource);
        if(valueAndUnit == null) {
            String comments = comments(resource);
            if(comments == null) {
                String interpetation = CollectionsKt.firstOrNull(interpretations(context, resource));
                if(interpetation == null) {
                    valueAndUnit = new Pair<>("", null);
                } else {
                    valueAndUnit = new Pair<>(interpetation, null);
                }
            } else {
                valueAndUnit = new Pair<>(comments, null);
            }
        }

        return valueAndUnit;
    }


    /**
     * Starts from the generic observation label and swaps in the code's text only for
     * laboratory-results and clinical-vitals observations whose code is non-empty and whose text
     * is non-null. Any other record type, a missing code, or an exception during inference or text
     * lookup keeps the generic label.
     */
    @Override
    public Object getResourceType(
        Context context,
        Observation resource,
        ReferenceResolver referenceResolver,
        Continuation<? super String> continuation) {

        var displayName = context.getString(R.string.observation);

        if(!resource.hasCode() ) {
            return displayName;
        }

        CodeableConcept codableConcept = resource.getCode();
        try {
            FHIRRecordType recordType = BaseResource2ExtKt.inferRecordType(resource);
            switch (recordType) {
                case LaboratoryResults:
                    if (codableConcept.isEmpty()) {
                        return displayName;
                    }

                    var text = Companion.getCodeableConceptText(codableConcept);
                    if(text != null) {
                        displayName = text;
                    }

                    break;
                case ClinicalVitals:
                    if (codableConcept.isEmpty()) {
                        return displayName;
                    }

                    text = Companion.getCodeableConceptText(codableConcept);
                    if(text != null) {
                        displayName = text;
                    }

                    break;
            }
        } catch (Throwable ignored) {
        }

        return displayName;
    }
}
