/*
 * Resolves the store lazily: each invocation calls the owner producer again and returns that
 * owner's ViewModelStore.
 */
package org.bralaren.android.phr.ui.provider

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class OwnerViewModelStoreLambda(val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
