/*
 * Each invoke makes a new RecordsNotifier and installs it as the locator's lifecycleManager,
 * though the provider itself is a singleton.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.service.RecordsNotifier

object SessionStoreProvider : () -> RecordsNotifier {
    override fun invoke(): RecordsNotifier {
        val sessionStore = RecordsNotifier()
        ServiceLocatorImpl.instance.lifecycleManager = sessionStore

        return sessionStore
    }
}
