/*
 * Holds a code system component and returns its concept list when invoked. findConcept hands it to
 * invokeOrNull and treats a null result as no concepts to search, which makes the lookup return
 * null.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.hl7.fhir.dstu2.model.ValueSet.ConceptDefinitionComponent;
import org.hl7.fhir.dstu2.model.ValueSet.ValueSetCodeSystemComponent;

final class ConceptListReader extends Lambda<List<ConceptDefinitionComponent>> implements Function0<List<ConceptDefinitionComponent>> {
    /**
     * Set once in the constructor; super(0) marks the function as taking no arguments.
     */
    final ValueSetCodeSystemComponent $codeSystem;

    ConceptListReader(ValueSetCodeSystemComponent valueSetCodeSystemComponent) {
        super(0);
        this.$codeSystem = valueSetCodeSystemComponent;
    }

    @Override
    public final List<ConceptDefinitionComponent> invoke() {
        return this.$codeSystem.getConcept();
    }
}
