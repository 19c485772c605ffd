/*
 * Computes, without writing anything, how one read data group's proxies should change in light of
 * another group. Current proxies that now fail this group's permission check are marked for
 * deletion. Proxies from the other group that are missing here, belong to the same user and pass
 * the same check are copied. Each copy gets its data key re-encrypted and is retargeted to this
 * group.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.ReadDataGroupPermissionChecker.ReadableRecordProperties
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecordWithHashedCodes
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

internal suspend fun DefaultDataGroupRepository.calculateReadDataGroupProxyUpdateBlock(
    readDataGroup: ReadDataGroup,
    otherDataGroup: ReadDataGroup,
    decryptor: KeysetHandle,
    encryptor: KeysetHandle
) = coroutineScope {

    // Builds the permission checker's input from a proxy and its hashed codes; the same checker
    // judges both current and copied proxies.
    fun DataProxyForFHIRRecordWithHashedCodes.transform(recordIds: Set<Identifier<EncryptedFHIRRRecord>>
    ) = ReadableRecordProperties(
        userId = this.proxy.userId,
        providerId = this.proxy.providerId,
        recordType = this.proxy.fhirRecordType,
        fetchTime = this.proxy.fetchedTime,
        summaryEpochDay = this.proxy.summaryEpochDay,
        hashedCodes = this.codes,
        isEnteredInError = recordIds.contains(this.proxy.recordIdentifier)
    )

    val currentProxies = dataSource.getProxiesWithHashedCodes(
        readDataGroupId = readDataGroup.identifier
    )

    // Lets the copy step skip records already proxied here, so inserts never duplicate an existing
    // record.
    val currentProxyIds = currentProxies.map { it.proxy.recordIdentifier}.toSet()
    val recordIds = dataSource.getRecordIdsForUser(readDataGroup.userId)

    val permissionChecker = createReadDataGroupPermissionsChecker(readDataGroup)

    val toBeDeleted = currentProxies.mapNotNull {
        // Existing proxies that no longer pass this group's permission check are dropped.
        // isEnteredInError is true when the record is among the user's entered-in-error records.
        if(!permissionChecker.checkReadableRecord(it.transform(recordIds)).isSuccess) {
            it.proxy
        } else null
    }

    val otherProxies = dataSource.getProxiesWithHashedCodes(
        readDataGroupId = otherDataGroup.identifier
    )

    // For example, if the other group holds records A and B and this group holds A, only B is a
    // candidate, and only if it has the same user and passes the check.
    val toBeCopied = otherProxies
        .filter{ !currentProxyIds.contains(it.proxy.recordIdentifier) }
        .filter{ it.proxy.userId == readDataGroup.userId }
        .mapNotNull {
            if(permissionChecker.checkReadableRecord(it.transform(recordIds)).isSuccess) {
                it.proxy
            } else null
        }

    val dataDecryptor = decryptor.getPrimitive(HybridDecrypt::class.java)
    val dataEncryptor = encryptor.getPrimitive(HybridEncrypt::class.java)

    // Each re-encryption runs in its own scope, which completes before the next one starts.
    val toBeAdded = toBeCopied.map { proxy ->
        coroutineScope {
            async {
                // The record digest is the context info on both calls, so the new ciphertext
                // decrypts only with that same digest.
                val decryptedDek = dataDecryptor.decrypt(
                    proxy.encryptedDEK, proxy.recordDigest
                )
                val newEncryptedDek = dataEncryptor.encrypt(
                    decryptedDek,
                    proxy.recordDigest
                )
                // Overwrites the plaintext key bytes once the new ciphertext exists.
                decryptedDek.fill(0)
                proxy.withEncryptedDek(
                    dataGroupId = readDataGroup.identifier,
                    encryptedDEK = newEncryptedDek
                )
            }
        }
    }.awaitAll().toSet()

    DataGroupProxyUpdate(
        proxiesToDelete = toBeDeleted.toSet(),
        proxiesToInsert = toBeAdded
    )
}
