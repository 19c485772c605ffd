/*
 * A Room table row describing one data provider: how to reach it (client id, base URI, scope),
 * what to show the user, lifecycle flags and cut-off dates, certificate pins and minimum refresh
 * intervals for active and passive refreshes. The provider type is kept as its raw string, and the
 * computed properties parse it on every read instead of storing an enum. isValidProviderType tries
 * that parse and turns any throw into false, and isSMARTProvider checks it first, so neither
 * throws on an unknown type string. Room needs type converters for the Identifier, Date and List
 * columns.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.common.supportserviceclients.appattestationservice.ProviderCertPin
import org.bralaren.android.phr.data.Identifier

/**
 * identifier is the primary key, so inserting a provider whose identifier already exists replaces
 * that row under the DAO's REPLACE strategy instead of adding a second one.
 */
@Entity(tableName = "data_provider_table")
data class DataProvider(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<DataProvider>,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "description")
    val description: String?,
    @ColumnInfo(name = "logoUri")
    val logoUri: String?,
    @ColumnInfo(name = "client_id")
    val clientId: String,
    @ColumnInfo(name = "base_uri")
    val baseURI: String,
    @ColumnInfo(name = "scope")
    val scope: String,
    @ColumnInfo(name = "provider_type")
    val providerTypeString: String,
    @ColumnInfo(name = "privacy_policy_uri")
    val privacyPolicyUri: String?,
    @ColumnInfo(name = "consent_message")
    val consentMessage: String?,
    @ColumnInfo(name = "disclaimer_title")
    val disclaimerTitle: String?,
    @ColumnInfo(name = "disclaimer_text")
    val disclaimerText: String?,
    @ColumnInfo(name = "created_date")
    val createdDate: Date,
    @ColumnInfo(name = "modified_date")
    val modifiedDate: Date,
    @ColumnInfo(name = "visible")
    val isVisible: Boolean,
    @ColumnInfo(name = "authentication_allowed")
    val isAuthenticationAllowed: Boolean,
    @ColumnInfo(name = "deactivated")
    val isDeactivated: Boolean,
    @ColumnInfo(name = "clear_data")
    val isClearData: Boolean,
    @ColumnInfo(name = "invalidate_before_date")
    val invalidateBeforeDate: Date?,
    @ColumnInfo(name = "clear_data_before_date")
    val clearDataBeforeDate: Date?,
    @ColumnInfo(name = "enforce_cert_pinning")
    val isEnforceCertPinning: Boolean,
    @ColumnInfo(name = "cert_pins")
    val certPins: List<ProviderCertPin>,
    @ColumnInfo(name = "is_public_client")
    val isPublicClient: Boolean,
    @ColumnInfo(name = "min_active_allowed_refresh_interval_seconds")
    val minActiveAllowedRefreshIntervalSeconds: Long,
    @ColumnInfo(name = "min_passive_allowed_refresh_interval_seconds")
    val minPassiveAllowedRefreshIntervalSeconds: Long,
) {

    // Nothing is cached, so each read parses providerTypeString again. Whatever
    // fromDataProviderTypeString does with an unknown string happens here too, so callers unsure
    // of the stored value should check isValidProviderType first.
    val providerType: DataProviderType
        get() = DataProviderType.Companion.fromDataProviderTypeString(providerTypeString)

    /**
     * Every known provider type except the mHealth ones (Open mHealth, iHealth, Omron) connects over
     * SMART on FHIR.
     */
    val isSMARTProvider: Boolean
        get() = isValidProviderType && providerType !in setOf(DataProviderType.OpenMHealth, DataProviderType.IHealth, DataProviderType.Omron)

    // Runs the same parse as providerType and discards the result. Only whether the parse returned
    // or threw decides the answer.
    val isValidProviderType: Boolean
        get() {
            return try {
                DataProviderType.Companion.fromDataProviderTypeString(providerTypeString)
                true
            } catch (e: Throwable) {
                false
            }
        }

}
