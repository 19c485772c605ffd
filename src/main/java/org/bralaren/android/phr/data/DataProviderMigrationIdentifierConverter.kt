/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to DataProviderMigration.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.dataprovider.DataProviderMigration

class DataProviderMigrationIdentifierConverter : IdentifierConverter<DataProviderMigration>()
