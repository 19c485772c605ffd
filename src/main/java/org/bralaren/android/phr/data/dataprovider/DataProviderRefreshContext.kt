/*
 * Marks a refresh as active or passive. DataProvider keeps a separate minimum interval for each.
 */
package org.bralaren.android.phr.data.dataprovider

enum class DataProviderRefreshContext {
    ACTIVE, PASSIVE
}
