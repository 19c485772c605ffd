/*
 * A sealed hierarchy of shim failures, so a when over MHealthShimError can cover every case. Each
 * case passes its optional message on to Exception.
 */
package org.bralaren.android.phr.data.mhealth.shims

sealed class MHealthShimError (message: String?): Exception(message) {

    class ShimMisconfigurationEncountered(message: String? = null) : MHealthShimError(message)
    /**
     * A singleton with no message. Its stack trace is filled once, when the object is first
     * initialized, not at each throw.
     */
    object ShimConfigurationMissingFromRemoteConfig : MHealthShimError(null)
    class NoMatchingShimFound(message: String? = null) : MHealthShimError(message)
    class UserAuthenticationRequired(message: String? = null) : MHealthShimError(message)
    class UnsupportedResourceType(message: String? = null) : MHealthShimError(message)
    class ResponseValidationError(message: String? = null) : MHealthShimError(message)
    class ResponseSerializationFailure(message: String? = null) : MHealthShimError(message)

}
