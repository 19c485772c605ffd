/*
 * Supplies production deviation answers. It inherits every base rule and changes only the trusted
 * host, which it returns for a single provider matched by id.
 */
package org.bralaren.android.phr.data.conformancedeviation.impl

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider

class ProdConformanceDeviationManager : ConformanceDeviationManager() {
    companion object {
        private val questDiagnosticsId = Identifier.parse<DataProvider>("56ded272-6668-470d-94d0-0aa719691cd2")
    }

    override fun getTrustedHostname(dataProvider: DataProvider): String? {
        // Any other id falls through to null, the same result as the base class.
        if (dataProvider.identifier == questDiagnosticsId) {
            return "api.questdiagnostics.com"
        }
        return null
    }
}
