/*
 * Holds the site-list screen's inputs and serves paged directory searches, site lookups and
 * provider lookups from SMARTDataProviderRepository. searchSites builds a fresh Pager per call,
 * whose paging source queries the repository with the given text, filter and invitation code.
 * initialize must run before placeholderFor, which otherwise throws AppError.NotFound. selectSite
 * saves a chosen entry, and observeSite and providersOf then supply the site screen.
 */
package org.bralaren.android.phr.ui.provider

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.AppError
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.dataprovider.SiteListEntry
import org.bralaren.android.phr.data.dataprovider.SiteListFilter
import org.bralaren.android.phr.data.dataprovider.SitePagingSource
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * The site list's state: the typed query, the invitation code, and the paged directory search for
 * each query.
 */
class SiteViewModel(
    private val smartDataProviderRepository: SMARTDataProviderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    val searchSource = MutableLiveData<String?>()
    private val invitationCodeInput = MutableLiveData<String>()
    /**
     * Null until initialize loads it; after that, the same drawable is handed to every row.
     */
    private var placeholder: Drawable? = null

    fun initialize(context: Context) {
        placeholder = AppCompatResources.getDrawable(context, R.drawable.ic_placeholder_image)
    }

    fun getInvitationCodeInput(): MutableLiveData<String> = invitationCodeInput

    fun updateSearchQuery(query: String?) {
        searchSource.value = query
    }

    /**
     * Each call creates a separate Pager and LiveData, so nothing from an earlier call is reused;
     * a null query is sent as an empty string.
     */
    fun searchSites(query: String?, siteListFilter: SiteListFilter?, invitationCode: String?): LiveData<PagingData<SiteListEntry>> =
        Pager(PagingConfig(PAGE_SIZE)) {
            // PAGE_SIZE goes both to PagingConfig and to the source, so the pager's page size and
            // the source's request size agree.
            SitePagingSource(smartDataProviderRepository, query ?: "", siteListFilter, PAGE_SIZE, invitationCode)
        }.flow.asLiveData()

    /** The image a site's row shows; sites carry no image of their own here. */
    fun placeholderFor(site: SiteListEntry): Drawable = placeholder ?: throw AppError.NotFound(site.identifier.toString())

    /**
     * Stores the chosen entry through the repository and returns whatever saveSite returns.
     */
    suspend fun selectSite(site: SiteListEntry) = smartDataProviderRepository.saveSite(site)

    suspend fun currentUser(): User? = userRepository.getCurrentUser()

    /**
     * Emits null while the site is not stored; the site screen skips those values.
     */
    fun observeSite(siteId: Identifier<Site>): LiveData<Site?> = smartDataProviderRepository.observeSite(siteId).asLiveData()

    /**
     * Providers the repository does not return are dropped, so the list can be shorter than
     * providerIds; the lookups run one after another.
     */
    suspend fun providersOf(site: Site): List<DataProvider> = site.providerIds.mapNotNull { smartDataProviderRepository.getDataProvider(it) }

    companion object {
        /**
         * Shared by PagingConfig and SitePagingSource in searchSites.
         */
        const val PAGE_SIZE = 20
    }
}
