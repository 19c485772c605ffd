package org.bralaren.android.phr.ui.updates

/**
 * Every subclass of UpdatesFragmentBase shares this one tag.
 */
internal object TagProvider : () -> String {
    override fun invoke(): String {
        return UpdatesFragmentBase::class.java.simpleName
    }
}
