/*
 * Kinds of SMART Health Card content: lab results and vaccines.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

enum class SMARTHealthCardType {
    LAB_RESULT,
    VACCINE;
}
