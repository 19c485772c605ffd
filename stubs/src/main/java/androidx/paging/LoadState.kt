/*
 * Stand-in for androidx.paging's load states (paging-common, which no registry here serves): the
 * state of the first load (refresh) and of loads before (prepend) and after (append) the loaded pages.
 */
package androidx.paging

sealed class LoadState(val endOfPaginationReached: Boolean) {
    class NotLoading(endOfPaginationReached: Boolean) : LoadState(endOfPaginationReached)
    object Loading : LoadState(false)
    class Error(val error: Throwable) : LoadState(false)
}

data class LoadStates(val refresh: LoadState, val prepend: LoadState, val append: LoadState)

/** A paged list's load states; this stand-in has no remote mediator, so they are its source's. */
class CombinedLoadStates(val source: LoadStates) {
    val refresh get() = source.refresh
    val prepend get() = source.prepend
    val append get() = source.append
}
