/*
 * Only a subclass name and a message cross the app boundary, so the receiving app gets a new
 * instance built from those two values. No stack trace or cause survives the trip, and the extra
 * fields of UnknownApplication and UnknownDataType are lost. Both apps must agree on subclass
 * simple names, since those are the values sent.
 */
package org.bralaren.android.common.interapp

import android.os.Bundle

/**
 * Failures of the inter-app protocol. A request handler reports one to the calling app by sending
 * toBundle through the request's ResultReceiver; the caller's BaseResponseReceiver rebuilds it
 * with fromBundle.
 */
sealed class InterappException(message: String? = null) : Exception(message) {
    /**
     * Every plain subclass takes only an optional message, which is all that fromBundle can
     * restore.
     */
    class BadRequest(message: String? = null) : InterappException(message)
    class BadState(message: String? = null) : InterappException(message)
    class InvalidJWTSignature(message: String? = null) : InterappException(message)
    class InvalidJWTClaim(message: String? = null) : InterappException(message)
    class ClientApplicationValidationFailed(message: String? = null) : InterappException(message)
    class ExceedsRequestedScope(message: String? = null) : InterappException(message)
    class ExceedsMaximumAllowedScope(message: String? = null) : InterappException(message)
    class DataSharingDisabled(message: String? = null) : InterappException(message)
    class DataGroupInactive(message: String? = null) : InterappException(message)
    class ConnectionNotFound(message: String? = null) : InterappException(message)
    class ConnectionExpired(message: String? = null) : InterappException(message)
    class CommonHealthNotSetup(message: String? = null) : InterappException(message)
    class MalformedMasterKey(message: String? = null) : InterappException(message)
    class MalformedResponse(message: String? = null) : InterappException(message)
    class UnknownError(message: String? = null) : InterappException(message)
    /**
     * fromBundle has no branch for this class or for UnknownDataType, so they arrive as
     * UnknownError whose message still names the value. For example, namespace "ns" and name
     * "Weight" give "Unknown data type ns.Weight".
     */
    class UnknownApplication(val applicationId: String) :
        InterappException("Unknown application $applicationId")
    class UnknownDataType(val namespace: String, val name: String) :
        InterappException("Unknown data type $namespace.$name")

    /**
     * The subtype travels by its simple name, the message as it is.
     */
    fun toBundle(): Bundle = Bundle().apply {
        // For a nested class the simple name leaves out the outer class, so BadRequest is written
        // as "BadRequest". Renaming a subclass changes the value that is sent.
        putString(ERROR_TYPE_KEY, this@InterappException.javaClass.simpleName)
        putString(ERROR_MESSAGE_KEY, message)
    }

    companion object {
        private const val ERROR_TYPE_KEY = "INTERAPP_ERROR_TYPE"
        private const val ERROR_MESSAGE_KEY = "INTERAPP_ERROR_MESSAGE"

        /**
         * Subtypes whose fields cannot be rebuilt from the message, and unknown or missing names,
         * come back as UnknownError carrying the message.
         */
        fun fromBundle(bundle: Bundle?): InterappException {
            // A null bundle, or one without these keys, gives null for both values and reaches the
            // else branch, which returns UnknownError with no message.
            val message = bundle?.getString(ERROR_MESSAGE_KEY)
            return when (bundle?.getString(ERROR_TYPE_KEY)) {
                // UnknownError needs no branch of its own because else rebuilds it. A subclass
                // added later comes back as UnknownError until it gets a branch here.
                BadRequest::class.java.simpleName -> BadRequest(message)
                BadState::class.java.simpleName -> BadState(message)
                InvalidJWTSignature::class.java.simpleName -> InvalidJWTSignature(message)
                InvalidJWTClaim::class.java.simpleName -> InvalidJWTClaim(message)
                ClientApplicationValidationFailed::class.java.simpleName -> ClientApplicationValidationFailed(message)
                ExceedsRequestedScope::class.java.simpleName -> ExceedsRequestedScope(message)
                ExceedsMaximumAllowedScope::class.java.simpleName -> ExceedsMaximumAllowedScope(message)
                DataSharingDisabled::class.java.simpleName -> DataSharingDisabled(message)
                DataGroupInactive::class.java.simpleName -> DataGroupInactive(message)
                ConnectionNotFound::class.java.simpleName -> ConnectionNotFound(message)
                ConnectionExpired::class.java.simpleName -> ConnectionExpired(message)
                CommonHealthNotSetup::class.java.simpleName -> CommonHealthNotSetup(message)
                MalformedMasterKey::class.java.simpleName -> MalformedMasterKey(message)
                MalformedResponse::class.java.simpleName -> MalformedResponse(message)
                else -> UnknownError(message)
            }
        }
    }
}
