/*
 * Sealed group of consistency errors for SMART auth states, with one case.
 */
package org.bralaren.android.phr.data.dataprovider

sealed class SMARTDataProviderAuthStateConsistencyException : java.lang.Exception() {
    class UnknownUserException(): SMARTDataProviderAuthStateConsistencyException()
}
