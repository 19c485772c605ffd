/*
 * Supplies a default factory that implements the factory interface with no members.
 */
package org.bralaren.commonhealth.commontrust.fhir.service

class DefaultFHIRServiceFactory: FHIRServiceFactory {
}
