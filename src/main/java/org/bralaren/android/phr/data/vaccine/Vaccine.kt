/*
 * Defines the Room row for vaccine_table; the Identifier's fields are flattened into its columns,
 * and cvxCode is the column the DAO looks up by.
 */
package org.bralaren.android.phr.data.vaccine

import androidx.room.Embedded
import androidx.room.Entity
import org.bralaren.android.phr.data.Identifier

@Entity(tableName = "vaccine_table")
data class Vaccine(
    @Embedded public val identifier: Identifier<Vaccine>,
    public val cvxCode: Int,
    public val manufacturer: String?,
    public val vaccineGroup: String?,
    public val shortDescription: String?,
    public val customDescription: String?
)
