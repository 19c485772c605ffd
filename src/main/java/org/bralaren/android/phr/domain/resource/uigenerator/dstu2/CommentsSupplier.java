/*
 * Wraps Observation.getComments() as a no-argument Kotlin function; ObservationSummarizer.comments
 * passes it to Companion.invokeOrNull only after hasComments() has returned true.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.hl7.fhir.dstu2.model.Observation;

final class CommentsSupplier extends Lambda<String> implements Function0<String> {
    final Observation observation;

    CommentsSupplier(Observation observation) {
        super(0);
        this.observation = observation;
    }

    public final String invoke() {
        return this.observation.getComments();
    }
}
