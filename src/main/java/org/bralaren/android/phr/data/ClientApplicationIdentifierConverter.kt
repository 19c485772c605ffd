/*
 * Room converter for identifiers of ClientApplication, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.ClientApplication

class ClientApplicationIdentifierConverter: IdentifierConverter<ClientApplication>()
