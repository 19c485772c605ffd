/*
 * How much of an IPS ingestion's state PhrViewModel.clearIpsData drops.
 */
package org.bralaren.android.phr.model

enum class IpsCleanupScope {
    /** The received payload and the flow that it started. */
    All
}
