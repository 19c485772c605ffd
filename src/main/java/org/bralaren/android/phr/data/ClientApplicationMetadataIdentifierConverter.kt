/*
 * Room converter for identifiers of ClientApplicationMetadata, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata

class ClientApplicationMetadataIdentifierConverter: IdentifierConverter<ClientApplicationMetadata>()
