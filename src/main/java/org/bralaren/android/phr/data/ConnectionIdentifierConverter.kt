/*
 * Room converter for identifiers of Connection, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.Connection

class ConnectionIdentifierConverter: IdentifierConverter<Connection>()
