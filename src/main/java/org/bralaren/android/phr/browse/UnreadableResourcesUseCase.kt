/*
 * The use case behind the unreadable-records screen (J35). AppViewModelFactory builds it with the
 * repositories that screen reads; nothing calls a member of it yet (the screen's fragment and
 * navigation destination are not in the tree), so it only holds them.
 */
package org.bralaren.android.phr.browse

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.ResourceSummarizer

class UnreadableResourcesUseCase(
    val userRepository: UserRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val uiResourceManager: ResourceSummarizer
)
