/*
 * Wraps Coding.getCode() as a no-argument Kotlin function, which ObservationSummarizer hands to
 * Companion.invokeOrNull when an interpretation coding has no display.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.hl7.fhir.dstu2.model.Coding;

final class CodeSupplier extends Lambda<String> implements Function0<String> {
    final Coding coding;

    CodeSupplier(Coding coding) {
        super(0);
        this.coding = coding;
    }

    public final String invoke() {
        Coding coding = this.coding;
        return coding.getCode();
    }
}
