/*
 * Common base for R4 types, so R4ResourceSerializer can return any of them as one type.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.Serializable

@Serializable
abstract class R4Resource(): Resource
