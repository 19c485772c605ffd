/*
 * Handles teardown work for interapp connections. deleteConnection removes the notification
 * subscriptions stored under a connection identifier. deleteConnectionAndReadDataGroup looks up a
 * connection by app package and user, then deletes that connection's read data group through
 * DataGroupRepository.
 */
package org.bralaren.android.phr.interapp

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.user.User

class ConnectionCloseUseCase(
    private val interappRepository: InterappRepository,
    private val dataGroupRepository: DataGroupRepository
) {
    suspend fun deleteConnection(identifier: Identifier<Connection>) {
        interappRepository.deleteNotificationSubscriptions(identifier)
    }

    suspend fun deleteConnectionAndReadDataGroup(appPackage: String, userIdentifier: Identifier<User>) {
        val connection = interappRepository.findConnection(appPackage, userIdentifier)
        // If no connection exists for that package and user, the call does nothing and does not
        // throw.
        if (connection != null) {
            deleteDataGroupFor(connection)
        }
    }


    private suspend fun deleteReadDataGroup(identifier: Identifier<ReadDataGroup>) {
        dataGroupRepository.deleteReadDataGroup(identifier)
    }

    suspend fun deleteDataGroupFor(connection: Connection) {
        deleteReadDataGroup(connection.readDataGroupIdentifier)
    }

}
