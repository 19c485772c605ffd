/*
 * Looks up concepts by code in a DSTU2 ValueSet stored as a raw JSON resource. The first lookup
 * reads the resource, parses it through a DSTU2_HL7ORG FHIR context and keeps the ValueSet in a
 * field; later lookups reuse it. findConcept scans the code system's concept list. findDisplay
 * builds on it to return the matching concept's display text. Every field read is wrapped in a
 * reader function and passed to invokeOrNull.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import android.content.Context;

import ca.uhn.fhir.context.FhirVersionEnum;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import org.hl7.fhir.dstu2.model.ValueSet;
import org.hl7.fhir.dstu2.model.ValueSet.ConceptDefinitionComponent;
import org.hl7.fhir.dstu2.model.ValueSet.ValueSetCodeSystemComponent;
import org.bralaren.android.phr.data.fhir.FHIRContextFactory;

public final class ValueSetCodeLookup {
    /**
     * Null until the first getValueSet call; after that it holds the parsed set for the rest of
     * the instance's life.
     */
    private ValueSet cachedValueSet;
    private final FHIRContextFactory contextFactory;
    /**
     * Raw resource id of the JSON file, opened with openRawResource.
     */
    private final int valueSetResourceId;

    public ValueSetCodeLookup(int valueSetResourceId, FHIRContextFactory fhirContextFactory) {
        this.valueSetResourceId = valueSetResourceId;
        this.contextFactory = fhirContextFactory;
    }

    /**
     * If parsing throws, nothing is cached, so the next call reads and parses the resource again.
     */
    private final ValueSet getValueSet(Context context) {
        ValueSet valueSet = this.cachedValueSet;
        if (valueSet != null) {
            return valueSet;
        }
        ValueSet parseValueSet = parseValueSet(context);
        this.cachedValueSet = parseValueSet;
        return parseValueSet;
    }

    private final ValueSet parseValueSet(Context context) {
        InputStream openRawResource = context.getResources().openRawResource(this.valueSetResourceId);
        // Decodes the stream as UTF-8 with an 8192-character buffer.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRawResource, Charsets.UTF_8), 8192);
        String valueSetJson;
        try {
            // Reads the whole stream into one string before any parsing starts.
            valueSetJson = TextStreamsKt.readText(bufferedReader);
        } catch (Throwable th) {
            // Close the reader, keeping a failure on close as suppressed by the original error
            CloseableKt.closeFinally(bufferedReader, th);
            throw th;
        }
        // The reader is closed before parsing, so a parse failure leaves no stream open.
        CloseableKt.closeFinally(bufferedReader, null);
        // The DSTU2_HL7ORG context matches the org.hl7.fhir.dstu2 model classes used here, and the
        // result is cast to ValueSet.
        return this.contextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG).newJsonParser().parseResource(ValueSet.class, valueSetJson);
    }

    /**
     * Returns the first concept, in list order, whose code equals code. Returns null when the code
     * system, its concept list or a match is absent. Each read goes through invokeOrNull, and a
     * null result counts as absent.
     */
    public final ConceptDefinitionComponent findConcept(Context context, final String code) {
        ValueSet valueSet = getValueSet(context);
        DSTU2UIResourceGenerator.Companion companion = DSTU2UIResourceGenerator.Companion;
        ValueSetCodeSystemComponent valueSetCodeSystemComponent = (ValueSetCodeSystemComponent) companion.invokeOrNull(new CodeSystemReader(valueSet));
        if (valueSetCodeSystemComponent != null) {
            List<ConceptDefinitionComponent> list = (List<ConceptDefinitionComponent>) companion.invokeOrNull(new ConceptListReader(valueSetCodeSystemComponent));
            if (list != null) {
                // Only the top-level concept list is scanned and the first match wins. A null code
                // matches the first concept whose code reads as null, because Objects.equals
                // treats two nulls as equal.
                for (ConceptDefinitionComponent conceptDefinitionComponent : list) {
                    if (Objects.equals((String) DSTU2UIResourceGenerator.Companion.invokeOrNull(new CodeReader(conceptDefinitionComponent)), code)) {
                        return conceptDefinitionComponent;
                    }
                }
                return null;
            }
        }
        return null;
    }

    public final String findDisplay(Context context, String code) {
        // Returns null both when no concept matches and when the matched concept's display is
        // null, so callers cannot tell these cases apart.
        String display = null;
        ConceptDefinitionComponent findConcept = findConcept(context, code);
        if (findConcept != null) {
            display = (String) DSTU2UIResourceGenerator.Companion.invokeOrNull(new DisplayReader(findConcept));
        }
        return display;
    }
}
