/*
 * Common base for DSTU2 resources, decoded through DSTU2ResourceSerializer by resourceType.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.Serializable

@Serializable
abstract class DSTU2Resource: Resource
