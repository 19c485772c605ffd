package org.bralaren.android.phr.data.fhir.datagroup

import kotlinx.coroutines.sync.Mutex
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

/**
 *用于管理用户的“数据组”（Data Group）的仓储实现类。
 * 它负责协调从数据源（DataGroupDataSource）获取原始数据组信息，
 * 维护一个内存中的缓存，
 * 并通过互斥锁（Mutual Exclusion）来确保数据操作的线程安全。
 *
 * @param dataSource 用于数据组数据存取的数据源实例。
 * @param cryptoProvider 加密提供者。
 * @param fhirContextFactory FHIR上下文工厂。
 */
class DefaultDataGroupRepository constructor(
    private val dataSource: DataGroupDataSource,
    private val cryptoProvider: CryptoProvider,
    private val fhirContextFactory: FHIRContextFactory
) : DataGroupRepository {
    private var cachedDataGroups: List<ReadDataGroup>? = null
    private val mutex = Mutex()

    /**
     * 检查给定的可验证凭证（VC）数据摘要是否尚未存在于数据源中，以确定是否需要插入。
     * 此方法将凭证的摘要转换为唯一的标识符来进行判断。
     *
     * @param vcData 包含可验证凭证数据和其摘要的对象。
     * @param userId 用户的唯一标识符。
     * @return 如果相应的可验证凭证在数据源中不存在，则为 `true`，表示需要插入；否则为 `false`。
     */
    suspend fun vcNeedsInsertion(vcData: VCDataWithDigest, userId: Identifier<User>): Boolean {
        val identifier = identifierFromDigest(vcData.vcDigest)
        return !dataSource.hasVerifiableCredential(identifier, userId)
    }

    /**
     * 将加密的 FHIR 记录及其代理关系插入到数据源中，并创建相应的更新事件。
     * 此操作通过互斥锁（mutex）确保了线程安全性，以防止因并发写入导致的数据不一致问题。
     *
     * @param writeDataGroup 关联的写入数据组。
     * @param records 包含加密 FHIR 数据及其代理关系的列表。
     * @param unreadableRecords 包含无法读取的加密 FHIR 记录及其代理关系的列表。
     * @param onSave 传递给数据源的保存回调函数。
     * @param preparedState 在准备要插入的数据时使用的 `ReadDataGroupState`。
     * @throws DataGroupException.DataGroupOutOfDate 如果在操作进行时数据组的状态已更改。
     * @throws DataGroupException.NoSynchronizedTime 如果无法获取有效的同步时间。
     */
    override suspend fun insertRecords(
        writeDataGroup: WriteDataGroup,
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        onSave: suspend () -> Unit,
        preparedState: ReadDataGroupState,
    ) {
        // The lock is held across every suspend call below. If saveRecordsBatch invokes onSave, it
        // runs with the lock held, and since a kotlinx Mutex is not reentrant, onSave must not
        // call insertRecords here.
        mutex.lock(null)
        try {
            // When no list is cached, all read groups are fetched from the data source; this
            // result is not kept.
            val readDataGroups = cachedDataGroups ?: run { dataSource.getAllReadDataGroups() }
            val state = buildState(readDataGroups)
            // The state is rebuilt under the lock and compared with the one the caller prepared
            // against. If another insert changed the read groups in between, this throws before
            // anything is written, and the caller must prepare again.
            if (preparedState != state) {
                throw DataGroupException.DataGroupOutOfDate(
                    "ReadDataGroups have changed since insert was prepared"
                )
            }

            // The time is taken after the state check, so a missing synchronized time aborts with
            // nothing saved.
            val syncTime = SynchronizedTime.now()
                ?: throw DataGroupException.NoSynchronizedTime()

            val existingIdentifiers = dataSource.getRecordIdsWithReadDataGroupIds(
                records.map { record -> record.encryptedFHIRRRecord.identifier }.toSet()
            ).toSet()

            // Both sides are sets, so duplicate proxy pairs count once when update events are
            // computed.
            val newIdentifiers = records.flatMap { record ->
                record.proxies.map { proxy ->
                    RecordIdWithReadDataGroupId(
                        proxy.recordIdentifier,
                        proxy.dataGroupId
                    )
                }
            }.toSet()

            val updateEvents = computeUpdateEvents(
                existingIdentifiers,
                newIdentifiers,
                syncTime
            )

            dataSource.saveRecordsBatch(
                records,
                unreadableRecords,
                updateEvents,
                onSave
            )
        }
        finally {
            // Unlocking in finally releases the lock on every thrown exception, including a failed
            // save.
            mutex.unlock(null)
        }
    }
}
