/*
 * Pairs an AppAuth AuthState with a patient ID, serialized through
 * AuthStateWithPatientIDSerializer.
 */
package org.bralaren.commonhealth.commontrust.auth

import kotlinx.serialization.Serializable
import net.openid.appauth.AuthState

@Serializable(with = AuthStateWithPatientIDSerializer::class)
data class AuthStateWithPatientID(val authState: AuthState, val patientId: String)
