/*
 * Declares the custom JWS algorithm that the Tink signer and verifier share.
 */
package org.bralaren.android.common.jwt.nimbus

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.Requirement

internal val algorithm = JWSAlgorithm("TinkES256", Requirement.OPTIONAL)
