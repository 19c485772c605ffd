/*
 * A usage event sent to crash and usage reporting (SentryWrapper.logEvent): the category it is
 * tagged with, the event itself and extra named details. Written from SentryWrapper's calls.
 */
package org.bralaren.android.phr.analytics

data class ChEvent(
    val category: Category,
    val event: Event,
    val details: Map<String, String> = emptyMap()
) {
    data class Category(val id: String, val label: String)

    data class Event(val name: String, val title: String, val detail: String? = null)
}
