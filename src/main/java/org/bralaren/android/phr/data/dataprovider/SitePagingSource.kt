/*
 * Pages site search results for the Paging library, keyed by 1-based page number. Each load
 * fetches from SMARTDataProviderRepository on the IO dispatcher, either by query and optional
 * filter, or once by invitation code when one is set. Blank queries outside tests and any fetch
 * exception become error results.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.paging.PagingSource
import androidx.paging.PagingState
import org.bralaren.android.phr.config.RuntimeConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.common.supportserviceclients.ServiceCallback.ServiceCallbackError as ServiceException
import timber.log.Timber
import java.io.IOException

class SitePagingSource(
    val smartDataProviderRepository: SMARTDataProviderRepository,
    val query: String,
    val siteListFilter: SiteListFilter?,
    val pageSize: Int,
    val invitationCode: String?
): PagingSource<Int, SiteListEntry>() {

    /**
     * Derives the page to reload around the anchor: a prevKey of 2 gives 3, or on the first page a
     * nextKey of 2 gives 1.
     */
    override fun getRefreshKey(state: PagingState<Int, SiteListEntry>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SiteListEntry> {
        // If no query has been entered, don't run a search
        // The flag is checked at runtime since the seed site directory in tests counts as prepopulated data
        if (query.isBlank() && !RuntimeConfig.isTestEnvironment) {
            return LoadResult.Error(BlankQueryException())
        }
        // A null key means the initial load, which starts at page 1.
        val position = params.key ?: 1
        try {
            val origin = System.currentTimeMillis()
            val sites = withContext(Dispatchers.IO) {
                invitationCode?.let {
                    // Only need to fetch once if an invite code is supplied
                    if (position > 1) {
                        // Later pages come back empty, so paging stops after the invitation
                        // result.
                        return@withContext listOf()
                    } else {
                        return@withContext smartDataProviderRepository.getSitesByInvitationCode(it)
                    }
                } ?: smartDataProviderRepository.searchSites(
                    query = query,
                    siteListFilter = siteListFilter,
                    position = position,
                    pageSize = pageSize,
                )
            }

            Timber.d("Fetch sites: time ${System.currentTimeMillis() - origin} count ${sites.size} query $query position $position")

            // A short page ends paging: with pageSize 20, 20 results at page 3 give nextKey 4,
            // while 12 results give null.
            val nextKey = if (sites.isEmpty() || sites.size < pageSize) {
                null
            } else {
                position + 1
            }
            return LoadResult.Page(
                data = sites,
                prevKey = if (position == 1) null else position - 1,
                nextKey = nextKey
            )

        } catch (e: IOException) {
            // Failures are logged and returned as error results, so Paging shows an error state
            // instead of rethrowing.
            Timber.e(e, "Issue loading site page")
            return LoadResult.Error(e)
        } catch (e: ServiceException) {
            Timber.e(e, "Issue loading site page")
            return LoadResult.Error(e)
        } catch (e: Exception) {
            Timber.e(e, "Issue loading site page")
            return LoadResult.Error(e)
        }
    }

    /**
     * Returned, not thrown, when a search is skipped for a blank query.
     */
    class BlankQueryException: Throwable()
}
