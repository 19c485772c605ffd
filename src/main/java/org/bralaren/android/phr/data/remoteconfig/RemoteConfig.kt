package org.bralaren.android.phr.data.remoteconfig

import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import kotlinx.serialization.json.Json
import org.bralaren.android.phr.data.SemanticVersion
import org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim
import org.bralaren.android.phr.data.wallet.samsungapi.SamsungCertConfig

/**
 * Every field is nullable, so a key missing from stored or fetched JSON becomes null instead of
 * failing.
 */
@JsonClass(generateAdapter = true)
data class RemoteConfig(
    val minAppVersion: SemanticVersion?,
    val minSdkVersion: SemanticVersion?,
    val ntpServerHostPool: String?,
    val fallbackNtpServerHostPool: String?,
    val ntpServerRetryCount: Int?,
    val isInterappSharingDisabled : Boolean?,
    /** The iHealth API's sc/sv values; null until a config carries them. */
    val additionalConfig: IHealthShim.IHealthAdditionalConfigValues? = null,
    /** The Samsung Wallet partner and Samsung keys; null until a config carries them. */
    val samsungCertConfig: SamsungCertConfig? = null
)

private val additionalConfigJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Reads the iHealth values (their JSON names "sc"/"sv") from the reader's next value; JSON null
 * gives null. The Moshi adapters of RemoteConfig and RemoteConfigResponse use it.
 */
internal fun JsonReader.nextAdditionalConfig(): IHealthShim.IHealthAdditionalConfigValues? =
    if (peek() == JsonReader.Token.NULL) nextNull()
    else nextSource().use { additionalConfigJson.decodeFromString(IHealthShim.IHealthAdditionalConfigValues.serializer(), it.readUtf8()) }

internal fun JsonWriter.additionalConfigValue(value: IHealthShim.IHealthAdditionalConfigValues?) {
    if (value == null) nullValue()
    else valueSink().use { it.writeUtf8(additionalConfigJson.encodeToString(IHealthShim.IHealthAdditionalConfigValues.serializer(), value)) }
}

/** Reads the Samsung keys' object (names as SamsungCertConfig's fields); JSON null gives null. */
internal fun JsonReader.nextSamsungCertConfig(): SamsungCertConfig? = (readJsonValue() as Map<*, *>?)?.let(::SamsungCertConfig)

internal fun JsonWriter.samsungCertConfigValue(value: SamsungCertConfig?) = jsonValue(value?.toMap())
