/*
 * Lists the three filter values SitePagingSource passes to site searches.
 */
package org.bralaren.android.phr.data.dataprovider

enum class SiteListFilter {
    MHEALTH, CLINICAL, SHC
}
