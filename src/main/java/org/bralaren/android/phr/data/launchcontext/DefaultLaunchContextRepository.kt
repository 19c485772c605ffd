/*
 * Works out how the app was installed and whether onboarding still needs a launch context.
 * saveReferrerDetailsIfNeeded fetches the install referrer details once from the data source,
 * stores them as Moshi JSON in the namespaced key-value store, and sets a persisted fetched flag.
 * getInstallReferrerType later reads those details back and sorts the referrer URL's query
 * parameters into an SDK install, a preferred provider or Unknown, so it returns Unknown until a
 * fetch has succeeded. The launch context itself is held only in memory, while the onboarded state
 * lives in plain shared preferences through clear and hasLaunchContext.
 */
package org.bralaren.android.phr.data.launchcontext

import android.content.Context
import android.net.UrlQuerySanitizer
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.squareup.moshi.Moshi
import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore
import org.bralaren.android.phr.data.Identifier
import timber.log.Timber

class DefaultLaunchContextRepository(
    private val installReferrerDataSource: InstallReferrerDataSource,
    private val keyValueStore: NamespacedKeyValueStore,
    private val context: Context,
    private val sharedPreferencesFileName: String,
    private val buildVersionName: String,
) : LaunchContextRepository {
    companion object {
        private const val referrerDetailsKey = "REFERRER_DETAILS"
        private const val hasFetchedDetailsKey = "HAS_FETCHED_DETAILS"

        private const val preferencesName = "default_install_referrer_repository"

        private const val utmSourceKey = "utm_source"
        private const val utmMediumKey = "utm_medium"
        private const val utmCampaignKey = "utm_campaign"
        private const val encryptedReferrerInfoKey = "encrypted_referrer_info"


        private const val onboardedFlagKey = "default_launch_context_repository_has_onboarded_flag"
    }

    /**
     * In-memory copy of the details, set only after a successful fetch; it lets
     * saveReferrerDetailsIfNeeded return without taking the lock, while getInstallReferrerType
     * reads the stored copy instead.
     */
    private var referrerDetails: InstallReferrerDetails? = null

    /**
     * In-memory registry for app launch context. Note that this is not persisted by [save].
     */
    override var launchContext: LaunchContext? = null

    // Writes a tombstone value (the build version) under the onboarded flag in plain shared
    // preferences; hasLaunchContext() returns false once it is set.
    override fun clear() {

        val sharedPreferences = context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE) ?: throw Exception("Cannot access shared preferences")
        with (sharedPreferences.edit()) {
            putString(onboardedFlagKey, buildVersionName)
            apply()
        }
    }

    override fun save(launchContext: LaunchContext) {
        this.launchContext = launchContext
    }

    /**
     * The whole URL is lowercased before parsing, so keys and values are compared in lower case;
     * for example "utm_source=Foo&utm_medium=ch_sdk&utm_campaign=seamless_onboarding" gives
     * SDKInstall("foo", SEAMLESS_ONBOARDING).
     */
    override suspend fun getInstallReferrerType(): InstallReferrerType {
        val referrerDetails = this.getReferrerDetails() ?: return InstallReferrerType.Unknown

        try {
            val referrerUrl = referrerDetails.referrerUrl
            val referrerQueryString = referrerUrl.lowercase(Locale.US)
            val urlParams = this.parseQueryParams(referrerQueryString)
            Timber.d("Got referrer urlParams: $urlParams")

            val source = urlParams[utmSourceKey]
            val medium = urlParams[utmMediumKey]
            val encryptedReferrerInfo = urlParams[encryptedReferrerInfoKey]
            val campaign = urlParams[utmCampaignKey]

            if (medium == UTMMediums.medium && campaign == UTMCampaigns.campaign) {
                if (source == null) {
                    // Thrown inside the outer try, so the caller gets Unknown rather than this
                    // error.
                    throw InstallReferrerError.MalformedReferrerUrl("utm_source must be set for chSdk referrals")
                }

                return InstallReferrerType.SDKInstall(source, InstallReferrerCampaignType.SEAMLESS_ONBOARDING)
            } else if (encryptedReferrerInfo != null) {
                Timber.d("Got encrypted referrer info: $encryptedReferrerInfo")
                try {
                    val referrerInfo = installReferrerDataSource.getReferrerInfo(encryptedReferrerInfo)
                    Timber.d("Decrypted referrer info: $referrerInfo")

                    val providerId = referrerInfo.provider_id
                    return if (providerId == null) {
                        InstallReferrerType.Unknown
                    } else {
                        InstallReferrerType.PreferredProvider(Identifier.parse(providerId))
                    }
                } catch (e: Throwable) {
                    // Cancellation is rethrown so that a cancelled coroutine is not turned into a
                    // logged error and an Unknown result.
                    if (e is CancellationException) throw e
                    // After logging, control falls through to the final return, so a failed
                    // decryption or an unparsable provider_id also ends as Unknown.
                    Timber.e(e, "Exception parsing provider_id parameter")
                }
            }
        } catch (e: Throwable) {
            // All other failures, including the MalformedReferrerUrl above, are mapped to Unknown.
            if (e is CancellationException) throw e
            return InstallReferrerType.Unknown
        }

        return InstallReferrerType.Unknown
    }

    /**
     * True until clear has written the flag; only whether the flag is present counts, not the
     * build version stored under it.
     */
    override fun hasLaunchContext(): Boolean {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE) ?: throw Exception("Cannot access shared preferences")
        val onboarded = sharedPreferences.getString(onboardedFlagKey, null)
        return onboarded == null
    }

    override suspend fun saveReferrerDetailsIfNeeded() {
        withContext(Dispatchers.IO) {
            // Fast path without the lock; because referrerDetails is set only on success, calls
            // after a failure still go on to check the persisted flag.
            if (referrerDetails != null) {
                return@withContext
            }

            // Serialises concurrent callers so that a second caller sees the fetched flag the
            // first one set instead of fetching again; after RetryNeeded the flag stays unset, so
            // the next caller fetches again.
            mutex.withLock {

                if (!hasFetchedReferrerDetailsFromPlayYet()) {
                    // The fetched flag is set after a successful fetch or a non-retryable error;
                    // on RetryNeeded it stays unset so that a later call tries again.
                    try {
                        val referrerDetails =
                            installReferrerDataSource.getInstallReferrerDetails(
                                this@DefaultLaunchContextRepository.context
                            )
                        Timber.d("Saving install referrer details with referrer ${referrerDetails.referrerUrl}")
                        val moshi =
                            Moshi.Builder().build()
                        val referrerDetailsJson = moshi.adapter(InstallReferrerDetails::class.java)
                            .toJson(referrerDetails)

                        keyValueStore.set(
                            referrerDetailsKey,
                            preferencesName,
                            referrerDetailsJson.toByteArray(Charsets.UTF_8)
                        )

                        this@DefaultLaunchContextRepository.referrerDetails = referrerDetails
                        // The flag is set only after the JSON has been stored, so a failed store
                        // leaves it unset and a later call tries again.
                        setHasFetchedReferrerDetailsFromPlayYet()
                    } catch (e: InstallReferrerError.RetryNeeded) {
                        Timber.d("Unable to fetch referrer details; will retry")
                    } catch (e: InstallReferrerError.FeatureUnsupportedOnDevice) {
                        Timber.i("Fetching install referrer details unsupported")
                        setHasFetchedReferrerDetailsFromPlayYet()
                    } catch (e: InstallReferrerError.UnknownError) {
                        Timber.e(e, "Unknown error fetching referrer details")
                        setHasFetchedReferrerDetailsFromPlayYet()
                    }
                } else {
                    Timber.d("Already tried to fetch install referrer; skipping")
                }
            }
        }
    }

    /**
     * Each instance has its own lock, so fetches are serialised only among calls on the same
     * repository object.
     */
    private val mutex = Mutex()

    /**
     * Returns null when nothing is stored yet or the stored JSON decodes to null.
     */
    suspend fun getReferrerDetails(): InstallReferrerDetails? {
        return withContext(Dispatchers.IO) {
            val value = keyValueStore.get(referrerDetailsKey, preferencesName) ?: return@withContext null

            val moshi = Moshi.Builder().build()
            val referrerDetails = moshi.adapter(InstallReferrerDetails::class.java).fromJson(String(value, Charsets.UTF_8)) ?: return@withContext null

            return@withContext referrerDetails
        }
    }

    private suspend fun hasFetchedReferrerDetailsFromPlayYet(): Boolean {
        return withContext(Dispatchers.IO) {
            // Only the presence of the key counts; the stored "true" bytes are never read.
            val value = keyValueStore.get(hasFetchedDetailsKey, preferencesName)
            return@withContext value != null
        }
    }

    private suspend fun setHasFetchedReferrerDetailsFromPlayYet() {
        withContext(Dispatchers.IO) {
            keyValueStore.set(hasFetchedDetailsKey, preferencesName, "true".toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Unregistered parameters must be allowed, or the sanitizer would drop every key; with a
     * repeated key, associate keeps the last value.
     */
    private fun parseQueryParams(queryString: String): Map<String, String> {
        val sanitizer = UrlQuerySanitizer()
        sanitizer.allowUnregisteredParamaters = true
        sanitizer.parseQuery(queryString)
        return sanitizer.parameterList.associate { it.mParameter to it.mValue }
    }

    /**
     * Compared against lowercased parameter values, so the constant must stay lower case.
     */
    private object UTMMediums {
        val medium = "ch_sdk"
    }

    /**
     * Like the medium, this must match the lowercased utm_campaign exactly for the SDK branch to
     * be taken.
     */
    private object UTMCampaigns {
        val campaign = "seamless_onboarding"
    }
}
