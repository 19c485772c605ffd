/*
 * Groups the FHIR resource errors into a sealed hierarchy, so callers can match exhaustively on
 * its three subclasses.
 */
package org.bralaren.android.phr.data.fhir.util

sealed class ResourceException(
  message: String?,
  cause: Throwable? = null
) : Exception(message, cause) {
  class UnsupportedResourceType(s: String) : ResourceException(s)

  class DateMissing
  protected constructor() : ResourceException(null, null)

  class InvalidCategory(s: String) : ResourceException(s)
}
