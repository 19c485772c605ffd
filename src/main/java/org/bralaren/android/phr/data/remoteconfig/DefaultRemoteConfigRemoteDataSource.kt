/*
 * Fetches the configuration through the app attestation service client, parses it with Moshi into
 * RemoteConfigResponse, and maps that onto RemoteConfig. A failure while fetching or parsing is
 * swallowed and yields null, so callers cannot tell a network error from a malformed body.
 */
package org.bralaren.android.phr.data.remoteconfig

import java.util.Date
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.phr.data.SemanticVersion

class DefaultRemoteConfigRemoteDataSource(
  private val appAttestationServiceClient: AppAttestationServiceClient
) : RemoteConfigRemoteDataSource {
  companion object {
    /**
     * Dates in the response are read as RFC 3339 strings; nullSafe maps a JSON null to a null
     * Date.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()
  }

  override suspend fun getRemoteConfig(): RemoteConfig? {
    val configResponse =
      runCatching {
        val source = appAttestationServiceClient.fetchRemoteConfig()
        moshi.adapter(RemoteConfigResponse::class.java).fromJson(source)
      }.getOrNull()

    // Response names differ from RemoteConfig: the version fields carry an android prefix, and
    // ntp_server_pool_host becomes ntpServerHostPool.
    return configResponse?.let {
      // Version strings such as "4.1.0" are parsed into SemanticVersion, and the other fields are
      // copied as they are.
      RemoteConfig(
        minAppVersion = SemanticVersion.parse(it.android_min_app_version),
        minSdkVersion = SemanticVersion.parse(it.android_min_sdk_version),
        ntpServerHostPool = it.ntp_server_pool_host,
        ntpServerRetryCount = it.ntp_server_retry_count,
        fallbackNtpServerHostPool = it.fallback_ntp_server_host_pool,
        isInterappSharingDisabled = it.is_interapp_sharing_disabled,
        additionalConfig = it.additional_config,
        samsungCertConfig = it.samsung_cert_config
      )
    }
  }
}
