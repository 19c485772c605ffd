/*
 * Declares the type that SiteSyncLogLocalDataSource implements; it has no members.
 */
package org.bralaren.android.phr.data.log.sitesync

interface SiteSyncLogDataSource {
}
