/*
 * Wraps a reference range component's free-text getter as a no-argument Kotlin function;
 * ObservationSummarizer.referenceRangeText tries it first and formats the low and high bounds only
 * when it yields null.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.hl7.fhir.dstu2.model.Observation;

final class ReferenceRangeTextSupplier extends Lambda<String> implements Function0<String> {
    final Observation.ObservationReferenceRangeComponent component;

    ReferenceRangeTextSupplier(Observation.ObservationReferenceRangeComponent observationReferenceRangeComponent) {
        super(0);
        this.component = observationReferenceRangeComponent;
    }

    public final String invoke() {
        return this.component.getText();
    }
}
