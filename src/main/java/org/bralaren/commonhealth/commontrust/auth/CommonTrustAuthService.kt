/*
 * Declares an interface with no members, so implementers need provide nothing.
 */
package org.bralaren.commonhealth.commontrust.auth

interface CommonTrustAuthService {

}
