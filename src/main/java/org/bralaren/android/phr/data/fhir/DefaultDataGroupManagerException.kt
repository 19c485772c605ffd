package org.bralaren.android.phr.data.fhir

/**
 * There is one subclass per getter, thrown when that getter's key is absent. Because the class is
 * sealed, a when over it can cover all four cases.
 */
sealed class DefaultDataGroupManagerException : Exception() {
    class NoWriteGroupIdentifier : DefaultDataGroupManagerException()
    class NoReadGroupIdentifier : DefaultDataGroupManagerException()
    class NoReadGroupPrivateKeysetHandle : DefaultDataGroupManagerException()
    class NoRootReadGroupPrivateKeysetHandle : DefaultDataGroupManagerException()
}
