/*
 * Stand-in for androidx.paging's Pager, PagingConfig and PagingData (paging-common, which no registry
 * here serves): a Pager hands out a flow of PagingData, each with a new source of the factory; the
 * adapter it is submitted to loads its pages.
 */
package androidx.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PagingConfig(val pageSize: Int)

class PagingData<Value : Any> internal constructor(
    internal val config: PagingConfig,
    internal val source: PagingSource<Any, Value>
)

class Pager<Key : Any, Value : Any>(
    private val config: PagingConfig,
    private val pagingSourceFactory: () -> PagingSource<Key, Value>
) {
    @Suppress("UNCHECKED_CAST")
    val flow: Flow<PagingData<Value>> = flow {
        emit(PagingData(config, pagingSourceFactory() as PagingSource<Any, Value>))
    }
}
