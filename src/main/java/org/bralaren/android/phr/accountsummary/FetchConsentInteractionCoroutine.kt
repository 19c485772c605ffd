/*
 * Fetches the interface elements for one app id from the interapp repository.
 */
package org.bralaren.android.phr.accountsummary

import org.bralaren.android.phr.data.interapp.repository.InterappRepository

internal suspend fun fetchConsentInteraction(id: String, interappRepository: InterappRepository) =
    interappRepository.getInterfaceElements(id)
