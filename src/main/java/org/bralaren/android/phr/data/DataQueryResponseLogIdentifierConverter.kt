/*
 * Room converter for identifiers of DataQueryResponseLog, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLog

class DataQueryResponseLogIdentifierConverter: IdentifierConverter<DataQueryResponseLog>()
