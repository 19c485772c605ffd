/*
 * Wraps the read of a concept's display text in a no-argument function, used by
 * ValueSetCodeLookup.findDisplay through invokeOrNull so that a null display becomes a null
 * result.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.hl7.fhir.dstu2.model.ValueSet.ConceptDefinitionComponent;

final class DisplayReader extends Lambda<String> implements Function0<String> {
    final ConceptDefinitionComponent $component;

    DisplayReader(ConceptDefinitionComponent conceptDefinitionComponent) {
        super(0);
        this.$component = conceptDefinitionComponent;
    }

    @Override
    public final String invoke() {
        return this.$component.getDisplay();
    }
}
