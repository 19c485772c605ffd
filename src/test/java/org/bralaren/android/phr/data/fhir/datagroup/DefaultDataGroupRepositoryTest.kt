/*
 * Tests two helpers called on DefaultDataGroupRepository. computeUpdateEvents compares the
 * record-to-group pairs before and after a change and yields update events per group.
 * computeSaltedCodeKey derives a key from a code and a salt, and the test checks which differences
 * in the code change it.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultDataGroupRepositoryTest {

    private val record = Identifier.createRandom<EncryptedFHIRRRecord>()
    private val oldGroup = Identifier.createRandom<ReadDataGroup>()
    private val newGroup = Identifier.createRandom<ReadDataGroup>()

    @Test
    fun recordMovedBetweenGroupsIsDeletedFromTheOldAndUpsertedInTheNew() {
        // The same record is in oldGroup before and in newGroup after, so the events must delete
        // it from one group and upsert it into the other.
        val events = DefaultDataGroupRepository.computeUpdateEvents(
            setOf(RecordIdWithReadDataGroupId(record, oldGroup)),
            setOf(RecordIdWithReadDataGroupId(record, newGroup)),
            Date(1000)
        )

        // associate keeps only the last event per group, so this map alone would hide duplicate
        // events for a group.
        val byGroup = events.associate { it.readDataGroupId to it.updateType }
        assertEquals(ReadDataGroupUpdateEvent.UpdateType.DELETE, byGroup[oldGroup])
        assertEquals(ReadDataGroupUpdateEvent.UpdateType.UPSERT, byGroup[newGroup])
        // Every event must concern the one record that moved.
        assertEquals(setOf(record), events.map { it.recordId }.toSet())
    }

    @Test
    fun codeKeyIgnoresCaseAndSurroundingSpacesButNotTheSalt() {
        // Case and surrounding spaces differ between the first two calls (" LOINC"/"1234-5 "
        // against "loinc"/"1234-5"), so equal keys show both are normalized. The third call keeps
        // the code and changes only the salt, which must change the key.
        val key = DefaultDataGroupRepository.computeSaltedCodeKey(Code(" LOINC", "1234-5 "), "salt")

        assertEquals(key, DefaultDataGroupRepository.computeSaltedCodeKey(Code("loinc", "1234-5"), "salt"))
        assertNotEquals(key, DefaultDataGroupRepository.computeSaltedCodeKey(Code("loinc", "1234-5"), "other"))
    }
}
