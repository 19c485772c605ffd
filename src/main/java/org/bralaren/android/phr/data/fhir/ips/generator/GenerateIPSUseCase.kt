/*
 * Builds an IPS bundle for a user. It first makes sure the template files exist in the cache
 * directory, which happens once per process. It then creates a fresh default generation strategy,
 * configured with the requested type filter. That strategy goes to IpsGeneratorService together
 * with an R4 FHIR context, a DaoRegistry over the records repository and the data-provider
 * repository. The strategy is kept in a field so that stopGeneration and the render methods act on
 * the one from the most recent generateIps call.
 */
package org.bralaren.android.phr.data.fhir.ips.generator

import android.content.Context

import ca.uhn.fhir.context.FhirVersionEnum

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.ips.DaoRegistry
import org.bralaren.android.phr.data.fhir.ips.api.IIpsGenerationStrategy
import org.bralaren.android.phr.data.fhir.ips.strategy.DefaultIpsGenerationStrategy

class GenerateIPSUseCase(
  private val fhirContextFactory: FHIRContextFactory,
  private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
  private val dataProviderRepository: SMARTDataProviderRepository
) {

    /**
     * Replaced on every generateIps call, so stopGeneration and the render methods only ever reach
     * the latest strategy.
     */
    private lateinit var ipsGenerationStrategy: IIpsGenerationStrategy

    fun stopGeneration() {
        // Calling stop before any generation is a no-op instead of throwing
        // UninitializedPropertyAccessException.
        if(this::ipsGenerationStrategy.isInitialized)
            ipsGenerationStrategy.stopGeneration()
    }

    suspend fun generateIps(
        userId: Identifier<User>,
        resourceTypeFilter: List<DataType>,
        context: Context
    ): IBaseBundle? {
        // Must run before the strategy is built, because ipsPropertiesPath stays empty until the
        // templates have been written.
        prepareTemplates(context)
        ipsGenerationStrategy = DefaultIpsGenerationStrategy(ipsPropertiesPath)
        ipsGenerationStrategy.setResourceTypeFilter(resourceTypeFilter)
        return IpsGeneratorService(
            fhirContextFactory.getContextForVersion(FhirVersionEnum.R4),
            ipsGenerationStrategy,
            DaoRegistry(fhirRecordsDataSourceRepository),
            dataProviderRepository
        ).generateIps(userId)
    }

    /**
     * Precondition: generateIps has already run on this instance, since the lateinit strategy is
     * read directly; the same holds for renderJson.
     */
    fun renderXml(ipsBundle: IBaseBundle): String {
        return ipsGenerationStrategy.renderXml(ipsBundle)
    }

    fun renderJson(ipsBundle: IBaseBundle): String {
        return ipsGenerationStrategy.renderJson(ipsBundle)
    }

    companion object {
        /**
         * Shared by all instances in the process; an empty value means the templates have not been
         * written yet.
         */
        var ipsPropertiesPath: String = ""

        // Templates are written to the cache directory only once per process
        fun prepareTemplates(context: Context) {
            if (ipsPropertiesPath.isNotEmpty())
                return

            if (IPSTemplatesWriter.writeTemplates("ips", "ipsproperties", context)) {
                // The directory and file name here must match the "ips" and "ipsproperties"
                // arguments above and the "properties" extension that writeTemplates uses.
                ipsPropertiesPath = "file:/" + context.cacheDir.absolutePath + "/ips/ipsproperties.properties"
            } else
                error("Could not prepare templates for IPS generation")
        }
    }
}
