/*
 * The presentation contexts a SMART Health Card is requested for ($health-cards-issue), each with
 * its presentationContext URI.
 */
package org.bralaren.commonhealth.verifiablecredentials.healthwallet

enum class HealthCardsHolder(val presentationContext: String) {
    Online("https://smarthealth.cards#presentation-context-online")
}
