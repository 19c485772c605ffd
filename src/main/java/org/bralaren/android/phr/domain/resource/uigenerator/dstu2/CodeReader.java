/*
 * Wraps the read of a ValueSet concept's code in a no-argument function, so ValueSetCodeLookup can
 * hand it to invokeOrNull when matching concepts by code.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.hl7.fhir.dstu2.model.ValueSet.ConceptDefinitionComponent;

final class CodeReader extends Lambda<String> implements Function0<String> {
    /**
     * The concept read on each call to invoke; set once in the constructor.
     */
    final ConceptDefinitionComponent $component;

    CodeReader(ConceptDefinitionComponent conceptDefinitionComponent) {
        super(0);
        this.$component = conceptDefinitionComponent;
    }

    @Override
    public final String invoke() {
        ConceptDefinitionComponent conceptDefinitionComponent = this.$component;
        return conceptDefinitionComponent.getCode();
    }
}
