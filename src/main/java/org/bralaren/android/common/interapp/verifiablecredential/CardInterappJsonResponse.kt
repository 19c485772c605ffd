/*
 * Defines a kotlinx-serializable record pairing a string payload with issuer, dates, record types,
 * display texts and a nested subject.
 */
package org.bralaren.android.common.interapp.verifiablecredential

import java.util.Date
import kotlinx.serialization.Serializable
import org.bralaren.android.common.util.DateSerializer

/**
 * Both dates are encoded by DateSerializer; recordTypes is a Set, so repeated entries collapse
 * when decoded.
 */
@Serializable
data class CardInterappJsonResponse(
	val payload: String,
	@Serializable(with = DateSerializer::class) val issuedDate: Date,
	val issuerIdentifier: String,
	val recordTypes: Set<String>,
	val displayTexts: List<String>,
	val subject: Subject
) {
	/**
	 * Both fields default to null, so input may omit either one.
	 */
	@Serializable
	data class Subject(
		val name: String? = null,
		@Serializable(with = DateSerializer::class) val dob: Date? = null
	)
}
