/*
 * Room converter for identifiers of DataQueryRequestLog, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog

class DataQueryRequestLogIdentifierConverter: IdentifierConverter<DataQueryRequestLog>()
