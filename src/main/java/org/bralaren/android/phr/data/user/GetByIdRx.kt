/*
 * Maps an RxJava list emission to an Optional of its first user, empty for an empty list.
 */
package org.bralaren.android.phr.data.user

import org.bralaren.android.phr.util.Optional

object GetByIdRx : io.reactivex.functions.Function<List<User>, Optional<User>>{
    override fun apply(it: List<User>): Optional<User>{
        return Optional.Companion.fromNullable(it.firstOrNull())
    }
}
