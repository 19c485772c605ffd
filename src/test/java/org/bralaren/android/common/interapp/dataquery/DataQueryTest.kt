/*
 * Checks that a DataQuery survives a round trip through its uri. A sample read query with a
 * data-type set, an After date and an action is built, parsed back with fromUri, and each
 * parameter is looked up by its class and compared.
 */
package org.bralaren.android.common.interapp.dataquery

import android.app.Application
import java.util.Date
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.scope.DataType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataQueryTest {

    @Test
    fun aSampleQueryReadsBackFromItsUri() {
        // 1_600_000_000_000 ms is a whole number of seconds, so the date compares equal even if
        // the uri keeps only seconds.
        val after = Date(1_600_000_000_000)
        val query = DataQuery(
            DataQuery.Version.v1,
            DataQuery.QueryType.sample,
            setOf(
                DataQuery.Parameter.DataTypes(setOf(DataType.ClinicalResource.ImmunizationsResource)),
                DataQuery.Parameter.After(after),
                DataQuery.Parameter.Action(DataQuery.Action.read)
            )
        )

        // The !! fails the test if fromUri cannot parse the uri it was given.
        val parsed = DataQuery.fromUri(query.uri)!!

        // single() also fails if parsing yields the parameter zero times or more than once.
        val dataTypes = parsed.parameters.filterIsInstance<DataQuery.Parameter.DataTypes>().single().dataTypes
        assertEquals(setOf(DataType.ClinicalResource.ImmunizationsResource), dataTypes)
        assertEquals(after, parsed.parameters.filterIsInstance<DataQuery.Parameter.After>().single().date)
        assertEquals(DataQuery.Action.read, parsed.parameters.filterIsInstance<DataQuery.Parameter.Action>().single().action)
    }
}
