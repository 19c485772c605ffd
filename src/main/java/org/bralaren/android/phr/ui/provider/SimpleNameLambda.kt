package org.bralaren.android.phr.ui.provider

import kotlin.jvm.functions.Function0

/**
 * Returns ProviderDetailFragment's simple class name each time it is invoked.
 */
private object SimpleNameLambda : Function0<String> {
    override fun invoke(): String {
        return ProviderDetailFragment::class.java.simpleName
    }
}
