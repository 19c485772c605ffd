/*
 * Supplies the resource mapper to use for a given data provider.
 */
package org.bralaren.android.phr.data.mhealth.mapper

import org.bralaren.android.phr.data.dataprovider.DataProvider

interface MHealthResourceMapperFactory {

    fun createMapper(provider: DataProvider): MHealthResourceMapper
}
