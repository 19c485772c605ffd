/*
 * Declares a class with no body, members or constructor parameters.
 */
package org.bralaren.commonhealth.commontrust.fhir.context

class FHIRRestfulClientFactory
