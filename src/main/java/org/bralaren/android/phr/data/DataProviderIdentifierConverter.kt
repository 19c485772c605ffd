/*
 * Room converter for identifiers of DataProvider, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.dataprovider.DataProvider

class DataProviderIdentifierConverter: IdentifierConverter<DataProvider>()
