/*
 * Asks the shim factory for the provider's shim, then has that shim build the mapper for the same
 * provider; nothing is cached here, so each call builds a new mapper.
 */
package org.bralaren.android.phr.data.mhealth.mapper

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimFactory

class DefaultMHealthResourceMapperFactory(
    private val shimFactory: MHealthShimFactory
) : MHealthResourceMapperFactory {

    override fun createMapper(provider: DataProvider): MHealthResourceMapper =
        shimFactory.shimFor(provider).mapperFor(provider)
}
