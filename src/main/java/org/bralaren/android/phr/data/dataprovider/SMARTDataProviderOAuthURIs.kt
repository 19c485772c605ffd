/*
 * Holds a provider's OAuth authorization and token endpoints, tagged with their own identifier and
 * the provider's.
 */
package org.bralaren.android.phr.data.dataprovider

import android.net.Uri
import org.bralaren.android.phr.data.Identifier

data class SMARTDataProviderOAuthURIs(
    val identifier: String,
    val providerIdentifier: Identifier<DataProvider>,
    val authorizeURI: Uri,
    val tokenURI: Uri,
)
