/*
 * Sends a signed new-data broadcast to each installed app whose connection is subscribed to
 * NEW_DATA_AVAILABLE for a read data group that has update events. invoke groups the events by
 * data group id and asks the repository for connections with subscriptions on those groups. It
 * keeps only the matching subscribers that are installed, then calls sendNewDataBroadcast for each
 * remaining connection. sendNewDataBroadcast builds a JWT carrying the high-water mark and
 * connection id, signs it with the connection's keys, and sends it as an explicit broadcast. A
 * failure for one app is logged and does not stop the others.
 */
package org.bralaren.android.phr.interapp

import timber.log.Timber

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import java.util.Date
import java.util.UUID

import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.notification.ConnectedInterappNotificationJWT
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.service.interapp.CommonHealthIdentifierBroadcastReceiver
import org.bralaren.android.phr.util.isAppInstalled

class NotifyConnectedAppsOfNewDataUseCase(
    dataGroupRepository: DataGroupRepository,
    private val interappRepository: InterappRepository,
    private val cryptoProvider: CryptoProvider,
) {
    private fun sendNewDataBroadcast(
        context: Context,
        connection: Connection,
        highWaterMark: Long
    ) {
        // The pending intent targets CommonHealthIdentifierBroadcastReceiver and travels to the
        // client in the intent extras.
        val pendingIntent = CommonHealthIdentifierBroadcastReceiver
            .getPendingIntentForBroadcastReceiver(context)

        // UUID.fromString throws if the connection identifier is not in UUID form. That exception
        // ends this call and is caught by invoke's per-connection handler.
        val connectionIdentifier = UUID.fromString(
            connection.identifier.toString()
        )

        // The JWT is signed using this app's package name, the client's app id, the client's
        // public encryption keyset read from the stored bytes, and the connection's signing key.
        val newDataAvailableNotificationJWT = ConnectedInterappNotificationJWT(
            highWaterMark,
            InterappNotificationType.NEW_DATA_AVAILABLE,
            connection.identifier.toString()
        ).sign(
            interappRepository.packageName,
            connection.appId,
            cryptoProvider.readKeysetHandleNoSecret(
                connection.clientConnectionPublicEncryptionKeysetHandleBytes
            ),
            interappRepository.getConnectionSigningKey(connection)
        )

        Intent().apply {
            // The explicit component uses the client's app id as the package and the repository's
            // serverUrl as the class name, so only that app's component receives the broadcast.
            component = ComponentName(connection.appId, interappRepository.serverUrl)
            action = InterappAction.CONNECTED_INTERAPP_NOTIFICATION.actionString
            putExtra("DATA_QUERY_RESPONSE_JWT", pendingIntent)
            putExtra("CONNECTED_INTERAPP_NOTIFICATION_JWT", newDataAvailableNotificationJWT)
            putExtra("CH_CONNECTION_ID", connectionIdentifier.toString())
        }.also { context.sendBroadcast(it) }
    }

    suspend operator fun invoke(
        context: Context,
        newDataEvents: List<ReadDataGroupUpdateEvent>,
        highWaterMark: Date
    ) {
        // Maps each data group id to its events. For example, events for groups A, A and B give
        // two keys, A and B.
        val dataGroupIdToNewDataEvents = newDataEvents.groupBy { it.readDataGroupId }
        // Installed apps subscribed to new-data notifications, keyed by their data group
        val connectionsWithNewDataSubscriptions = interappRepository.getConnectionsWithSubscriptions(
            dataGroupIdToNewDataEvents.keys
        ).filter {
            // Each connection's subscriptions are reduced to their set of notification types
            // before the check. Because the result is then keyed by data group with associateBy,
            // only the last connection in the list survives when two connections share a group.
            it.subscriptions.map { it.notificationType }
                .toSet()
                .contains(InterappNotificationType.NEW_DATA_AVAILABLE)
        }.filter { connection ->
            context.isAppInstalled(connection.connection.appId)
        }.associateBy { connection ->
            connection.connection.readDataGroupIdentifier
        }

        // If no installed subscriber remains, the method returns without sending anything.
        if (connectionsWithNewDataSubscriptions.keys.isEmpty()) {
            Timber.d("No installed connected apps to notify; exiting")
            return
        }

        // The count is the number of distinct data groups kept, which equals the number of
        // connections notified.
        Timber.d("Notifying ${connectionsWithNewDataSubscriptions.keys.size} apps of new data")

        connectionsWithNewDataSubscriptions.entries.forEach { (_, connection) ->
            val newDataEvent = dataGroupIdToNewDataEvents[connection.connection.readDataGroupIdentifier]

            // A connection whose data group has no events in this batch is skipped.
            if (newDataEvent != null) {
                try {
                    // highWaterMark.time is the Date as epoch milliseconds. For example, 1 second
                    // after the epoch is sent as 1000.
                    sendNewDataBroadcast(
                        context,
                        connection.connection,
                        highWaterMark.time
                    )
                } catch (e: Throwable) {
                    // Catching Throwable means a key, signing or broadcast failure for one app is
                    // only logged, and the loop moves on to the next connection.
                    Timber.e(e, "Exception notifying app ${connection.connection.appId}")
                }
            }
        }
    }
}
