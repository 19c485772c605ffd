/*
 * Declares a marker interface for FHIR services that has no members.
 */
package org.bralaren.commonhealth.commontrust.fhir.service

interface FHIRService
