/*
 * A Room entity for one registry entry of a FHIR system and code, keyed by a string identifier. It
 * holds an optional description and a creation date, and its unique index forbids two rows with
 * the same system and code.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import java.util.Date

@Entity(
    primaryKeys = ["identifier"],
    tableName = "client_application_registry_fhir_code_entry_table",
    indices = [
        Index(value = ["system", "code"], unique = true)
    ]
)
internal data class ClientApplicationRegistryFHIRCodeEntry(
    @ColumnInfo(name = "identifier")
    val identifier: String,

    @ColumnInfo(name = "system")
    val system: String,

    @ColumnInfo(name = "code")
    val code: String,

    @ColumnInfo(name = "description")
    val description: String?,

    @ColumnInfo(name = "create_date")
    val createDate: Date
) {
    companion object {
        /**
         * Builds a lowercase dotted key. For example, system "LOINC" and code "AB-1" give
         * "fhir.loinc.ab-1", so pairs that differ only in letter case produce the same key.
         */
        fun buildKey(system: String, code: String): String {
            return "fhir.$system.$code".lowercase()
        }
    }
}
