/*
 * Turns a DSTU2 AllergyIntolerance resource into display text for the app: detail rows, a title, a
 * status, a type label and summary values. Each method has a coroutine-style signature with a
 * Continuation but returns its value at once without suspending, and none of them uses the
 * reference resolver. Text comes from the resource's coded displays where present and from Android
 * string resources otherwise. The title and the summary share one fallback chain that ends in an
 * unknown-value string.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

import org.hl7.fhir.dstu2.model.AllergyIntolerance;
import org.hl7.fhir.dstu2.model.CodeableConcept;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.R;
import org.bralaren.android.phr.domain.resource.ReferenceResolver;
import org.bralaren.android.phr.domain.resource.ResourceDetailItem;
import org.bralaren.android.phr.util.DateExtensionsKt;

public final class AllergyIntoleranceConverter extends DSTU2UIResourceGenerator<AllergyIntolerance> {
    /**
     * String resource ids used as fallbacks: the first by getStatus, the second by the title and
     * summary methods.
     */
    private final int unknownStatusTextId = R.string.unknown_status;
    private final int unknownValueTextId = R.string.unknown_allergy_value;

    @Override
    public boolean isSupported(@NotNull IBaseResource resource) {
        return resource instanceof AllergyIntolerance;
    }

    @Override
    public Object getResourceDetailEntries(@NotNull Context context,
                             @NotNull AllergyIntolerance resource,
                             @NotNull ReferenceResolver referenceResolver,
                             @NotNull Continuation<? super List<ResourceDetailItem>> continuation) {
        // Rows are appended in a fixed order: category; then, per reaction, its severity row
        // followed by one row per manifestation; then status, onset, recorded date, last
        // occurrence, criticality and finally the substance rows. An absent field adds no row, so
        // the list may be empty.
        List<ResourceDetailItem> items = new ArrayList<>();

        if (resource.hasCategory()) {
            String label = context.getString(R.string.category);
            String valueText = resource.getCategory().getDisplay();

            items.add(new ResourceDetailItem(label, valueText));
        }

        if (resource.hasReaction()) {
            // Both formatters are built once per call from pattern strings in the resources and
            // reused for every reaction.
            org.threeten.bp.format.DateTimeFormatter reactionFormat = org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.reaction_format));
            org.threeten.bp.format.DateTimeFormatter severityFormat = org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.severity_format));
            List<AllergyIntolerance.AllergyIntoleranceReactionComponent> reactions = resource.getReaction();

            for (AllergyIntolerance.AllergyIntoleranceReactionComponent reaction : reactions) {
                // Reset for each reaction, so a reaction without an onset gets the plain labels
                // rather than the previous reaction's date.
                org.threeten.bp.LocalDateTime localDate = null;

                if (reaction.hasOnset()) {
                    Date dateTimeType = reaction.getOnset();
                    // The onset Date becomes a LocalDateTime so the threeten formatters can apply
                    // their patterns to it.
                    localDate = DateExtensionsKt.toLocalDateTime$default(dateTimeType, null, 1, null);
                }

                if (reaction.hasSeverity()) {
                    // When an onset exists, the date formatted by the severity pattern replaces
                    // the plain severity label; otherwise the label is the severity string.
                    String severityText = localDate == null ? context.getString(R.string.severity) : severityFormat.format(localDate);
                    String valueText = reaction.getSeverity().getDisplay();

                    items.add(new ResourceDetailItem(severityText, valueText));
                }

                if (reaction.hasManifestation()) {
                    String reactionText = localDate == null ? context.getString(R.string.reaction) : reactionFormat.format(localDate);
                    List<CodeableConcept> concepts = reaction.getManifestation();

                    // Each manifestation adds its own row under the same label; a concept for
                    // which the text helper returns null is skipped.
                    for (CodeableConcept concept : concepts) {
                        String valueText = DSTU2UIResourceGenerator.Companion.getCodeableConceptText(concept);
                        if (valueText != null) {
                            items.add(new ResourceDetailItem(reactionText, valueText));
                        }
                    }
                }
            }
        }

        if (resource.hasStatus()) {
            String label = context.getString(R.string.status);
            String valueText = resource.getStatus().getDisplay();

            items.add(new ResourceDetailItem(label, valueText));
        }

        if (resource.hasOnset()) {
            // A date row is added only when formatting yields text; a null result drops the row
            // even though the field is present.
            String onsetText = DSTU2UIResourceGenerator.Companion.formatDateTime(resource.getOnsetElement());

            if (onsetText != null) {
                String label = context.getString(R.string.issued);
                items.add(new ResourceDetailItem(label, onsetText));
            }
        }

        if (resource.hasRecordedDate()) {
            String recordedText = DSTU2UIResourceGenerator.Companion.formatDateTime(resource.getRecordedDateElement());

            if (recordedText != null) {
                String label = context.getString(R.string.recorded);
                items.add(new ResourceDetailItem(label, recordedText));
            }
        }

        if (resource.hasLastOccurence()) {
            String occurrenceText = DSTU2UIResourceGenerator.Companion.formatDateTime(resource.getLastOccurenceElement());

            if (occurrenceText != null) {
                String label = context.getString(R.string.last_occurrence);
                items.add(new ResourceDetailItem(label, occurrenceText));
            }
        }

        if (resource.hasCriticality()) {
            String label = context.getString(R.string.criticality);
            String valueText = resource.getCriticality().getDisplay();

            items.add(new ResourceDetailItem(label, valueText));
        }

        if (resource.hasSubstance()) {
            // Substance rows come from the shared helper, so their labels and count depend on it.
            items.addAll(DSTU2UIResourceGenerator.Companion.toDetailItems(context, resource.getSubstance()));
        }

        return items;
    }

    @Override
    public Object getResourceDetailTitle(@NotNull Context context,
                               @NotNull AllergyIntolerance resource,
                               @NotNull ReferenceResolver referenceResolver,
                               @NotNull Continuation<? super String> continuation) {
        // Returns the unknown-allergy string when there is no substance, the substance concept is
        // empty, or the concept yields no text; otherwise returns that text.
        String unknownText = context.getString(this.unknownValueTextId);

        if (!resource.hasSubstance()) { return unknownText; }
        CodeableConcept substanceCodableConcept = resource.getSubstance();
        if (substanceCodableConcept.isEmpty()) { return unknownText; }

        String substanceText = DSTU2UIResourceGenerator.Companion.getCodeableConceptText(substanceCodableConcept);
        if (substanceText != null) { return substanceText; }

        return unknownText;
    }

    @Override
    public Object getStatus(@NotNull Context context,
                                @NotNull AllergyIntolerance resource,
                                @NotNull ReferenceResolver referenceResolver,
                                @NotNull Continuation<? super String> continuation) {
        // Coded status display when present, else the unknown-status string.
        return resource.hasStatus() ?
                resource.getStatus().getDisplay() :
                context.getString(this.unknownStatusTextId);
    }

    @Override
    public Object getResourceSummaryValues(@NotNull Context context,
                               @NotNull AllergyIntolerance resource,
                               @NotNull ReferenceResolver referenceResolver,
                               @NotNull Continuation<? super Pair<String, String>> continuation) {
        String unknownText = context.getString(this.unknownValueTextId);

        // Same fallback chain as the title; the pair's second element is null on every path.
        if (!resource.hasSubstance()) { return new Pair<String, String>(unknownText, null); }
        CodeableConcept substanceCodableConcept = resource.getSubstance();
        if (substanceCodableConcept.isEmpty()) { return new Pair<String, String>(unknownText, null); }

        String substanceText = DSTU2UIResourceGenerator.Companion.getCodeableConceptText(substanceCodableConcept);
        if (substanceText != null) { return new Pair<String, String>(substanceText, null); }

        return new Pair<String, String>(unknownText, null);
    }

    @Override
    public Object getResourceType(@NotNull Context context,
                                  @NotNull AllergyIntolerance resource,
                                  @NotNull ReferenceResolver referenceResolver,
                                  @NotNull Continuation<? super String> continuation) {
        // Category display when present, else the generic allergy string.
        return resource.hasCategory() ?
                resource.getCategory().getDisplay() :
                context.getString(R.string.allergy);
    }
}
