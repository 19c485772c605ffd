/*
 * Pairs a provider identifier with its type as one value-equal key, buildable directly from a
 * DataProvider.
 */
package org.bralaren.android.phr.data.dataprovider

import org.bralaren.android.phr.data.Identifier

data class DataProviderIdentifierWithType(val identifier: Identifier<DataProvider>, val dataProviderType: DataProviderType) {
  constructor(dataProvider: DataProvider) : this(dataProvider.identifier, dataProvider.providerType)
}
