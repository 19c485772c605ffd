/*
 * One identity of an issuer, as the issuer directory lists it: the issuer URL that its health
 * cards carry.
 */
package org.bralaren.commonhealth.commontrust.models

typealias IssuerIdentifier = String
