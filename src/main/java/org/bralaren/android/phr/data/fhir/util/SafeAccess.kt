package org.bralaren.android.phr.data.fhir.util

/** Runs [accessor], returning null if it throws a NullPointerException. */
fun <T> invokeSafely(accessor: () -> T?): T? =
  try {
    // Only NullPointerException is swallowed. Other exceptions still reach the caller.
    accessor()
  } catch (e: NullPointerException) {
    null
  }
