/*
 * Supplies an observation's reference range components as a no-argument Kotlin function;
 * ObservationSummarizer.referenceRanges turns each into text and treats a null result as no
 * ranges, returning an empty list.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.hl7.fhir.dstu2.model.Observation;

final class ReferenceRangesSupplier extends Lambda<List<Observation.ObservationReferenceRangeComponent>> implements Function0<List<Observation.ObservationReferenceRangeComponent>> {
    final Observation observation;

    ReferenceRangesSupplier(Observation observation) {
        super(0);
        this.observation = observation;
    }

    public final List<Observation.ObservationReferenceRangeComponent> invoke() {
        return this.observation.getReferenceRange();
    }
}
