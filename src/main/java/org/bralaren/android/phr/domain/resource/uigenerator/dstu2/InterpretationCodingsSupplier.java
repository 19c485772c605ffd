/*
 * Supplies the coding list of an observation's interpretation concept as a no-argument Kotlin
 * function, which ObservationSummarizer.interpretations walks to build display strings.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.hl7.fhir.dstu2.model.CodeableConcept;
import org.hl7.fhir.dstu2.model.Coding;
import org.hl7.fhir.dstu2.model.Observation;

final class InterpretationCodingsSupplier extends Lambda<List<Coding>> implements Function0<List<Coding>> {
    final Observation observation;

    InterpretationCodingsSupplier(Observation observation) {
        super(0);
        this.observation = observation;
    }

    public final List<Coding> invoke() {
        CodeableConcept codeableConcept = this.observation.getInterpretation();
        // A null interpretation yields null rather than an empty list; interpretations() treats
        // that null as meaning no interpretations and returns an empty list.
        if (codeableConcept != null) {
            return codeableConcept.getCoding();
        }
        return null;
    }
}
