/*
 * Extension functions that fill the builder's Composition: adding an attester, pointing the
 * custodian at an organization's id, and writing a generated XHTML narrative that lists provider
 * names, each escaped before insertion.
 */
package org.bralaren.android.phr.data.fhir.ips

import org.hl7.fhir.r4.model.Composition
import org.hl7.fhir.r4.model.Narrative
import org.hl7.fhir.r4.model.Organization

fun CompositionBuilder.addAttester(attester: Composition.CompositionAttesterComponent?) {
    (this.composition as Composition).addAttester(attester)
}

fun CompositionBuilder.setCustodian(organization: Organization) {
    (this.composition as Composition).custodian.setReference(organization.id)
}

fun CompositionBuilder.addProviderNarrative(providerNames: Set<String>) {
    val narrative = terser.addElement(composition, "Composition.text") as Narrative
    narrative.setStatusAsString("generated")
    // Names are joined with no separator, one list item each; an empty set still yields an empty
    // list under the heading.
    narrative.setDivAsString(
        "<div>" +
                "Source: " +
                "<br/>" +
                "<ul>" +
                providerNames.joinToString(separator = "") { "<li>${escapeXhtml(it)}</li>" } +
                "</ul>" +
                "</div>")
}

// Provider names are inserted into XHTML, so markup characters must be escaped
private fun escapeXhtml(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
