package org.bralaren.android.phr.ui.updates

/**
 * Every subclass of UpdatesFragment shares this one tag.
 */
internal object TagProvider : () -> String {
    override fun invoke(): String {
        return UpdatesFragment::class.java.simpleName
    }
}
