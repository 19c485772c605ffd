/*
 * The kinds of SMART Health Card a FHIR server is asked to issue ($health-cards-issue), each with
 * its credentialType URI.
 */
package org.bralaren.commonhealth.verifiablecredentials.healthwallet

enum class HealthCardsRequest(val credentialType: String) {
    COVID_19("https://smarthealth.cards#covid19")
}
