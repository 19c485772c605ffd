/*
 * Wraps the read of a ValueSet's code system in a no-argument function; findConcept passes it to
 * invokeOrNull and returns null when the result is null.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.hl7.fhir.dstu2.model.ValueSet;
import org.hl7.fhir.dstu2.model.ValueSet.ValueSetCodeSystemComponent;

final class CodeSystemReader extends Lambda<ValueSetCodeSystemComponent> implements Function0<ValueSetCodeSystemComponent> {
    /**
     * Captured at construction and read again on every invoke call.
     */
    final ValueSet $valueSet;

    CodeSystemReader(ValueSet valueSet) {
        super(0);
        this.$valueSet = valueSet;
    }

    @Override
    public final ValueSetCodeSystemComponent invoke() {
        return this.$valueSet.getCodeSystem();
    }
}
