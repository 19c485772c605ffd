package org.bralaren.android.phr.domain.interapp

import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.repository.InterappRepository

/**
 * Saves a changed connection, such as one with a newly appended consent identifier.
 */
class UpdateConnectionUseCase(private val interappRepository: InterappRepository) {
    suspend fun updateConnection(connection: Connection) {
        interappRepository.updateConnection(connection)
    }
}
