package org.bralaren.android.common.supportserviceclients

/**
 * One page of a support-backend listing: the total count, the URLs of the neighbouring pages (null
 * at either end) and this page's results.
 */
interface PaginatedResponseBundle<T> {
    val count: Int
    val next: String?
    val previous: String?
    val results: List<T>
}
