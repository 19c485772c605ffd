/*
 * Holds a mutable date range whose start and end may each be null.
 */
package org.bralaren.commonhealth.commontrust.models

import java.util.Date

data class DateRangeParameters(var start: Date?, var end: Date?)
