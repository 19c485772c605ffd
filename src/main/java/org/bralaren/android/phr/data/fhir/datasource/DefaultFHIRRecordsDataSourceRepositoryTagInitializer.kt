/*
 * Supplies the simple name of the DefaultFHIRRecordsDataSourceRepository class as a zero-argument
 * function; the companion holds one shared, stateless instance.
 */
package org.bralaren.android.phr.data.fhir.datasource

internal class DefaultFHIRRecordsDataSourceRepositoryTagInitializer :
    Function0<String> {
    override fun invoke() =
        DefaultFHIRRecordsDataSourceRepository::class.java.simpleName

    companion object {
        val instance = DefaultFHIRRecordsDataSourceRepositoryTagInitializer()
    }
}
