/*
 * Marker interface with no members, so any class may implement it.
 */
package org.bralaren.android.phr.data.dataprovider

interface LocalClientSecretManager
