package org.bralaren.android.common.interapp

/**
 * Answer to a check-authorization-status request. It travels by constant name, so renaming a
 * constant breaks older callers.
 */
enum class CommonHealthAuthorizationStatus {
    shouldRequest,
    unnecessary,
    cannotAuthorize,
    exceedsMaximumAllowedScope,
    inactive,
    connectionExpired
}
