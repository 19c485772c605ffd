/*
 * Declares SitePagingSourceKt, an empty class without members or state.
 */
package org.bralaren.android.phr.data.dataprovider

class SitePagingSourceKt {
}
