/*
 * Holds the attestation facts about one app: its id, version and build strings plus five pass/fail
 * flags. Each property is mapped to the snake_case JSON key used inside identity tokens.
 * generateAdapter makes Moshi use AttestationResultJsonAdapter for this type.
 */
package org.bralaren.android.common.interapp.identitytoken.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttestationResult(
    @Json(name = "app_id")
    val appId: String,

    @Json(name = "app_version")
    val appVersion: String,

    @Json(name = "app_build")
    val appBuild: String,

    @Json(name = "app_registered")
    val registeredWithAAS: Boolean,

    @Json(name = "app_digest_matches")
    val appDigestMatches: Boolean,

    @Json(name = "signing_certificate_digest_matches")
    val signingCertificateDigestMatches: Boolean,

    @Json(name = "basic_integrity")
    val passedBasicIntegrityChecks: Boolean,

    @Json(name = "cts_profile_match")
    val passedCTSProfileChecks: Boolean
)
