package org.bralaren.android.phr.data.fhir.datagroup.models

/**
 * The JWS bytes of a verifiable credential with its digest and details
 */
class VCDataWithDigest(
    val jwsBytes: ByteArray,
    val vcDigest: ByteArray,
    val types: List<String>,
    val issued: Long,
    val subDIDShortIdentifier: String?,
    val issDIDShortIdentifier: String
)
