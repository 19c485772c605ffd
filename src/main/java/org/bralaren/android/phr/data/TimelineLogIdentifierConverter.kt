/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to TimelineLog.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.timeline.TimelineLog

class TimelineLogIdentifierConverter : IdentifierConverter<TimelineLog>()
