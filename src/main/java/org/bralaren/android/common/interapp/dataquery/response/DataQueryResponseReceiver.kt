/*
 * Turns a result Bundle into the response JWT string via DataQueryResponse.fromBundle, returning
 * null for a null Bundle or absent key.
 */
package org.bralaren.android.common.interapp.dataquery.response

import android.os.Bundle
import org.bralaren.android.common.interapp.BaseResponseReceiver

class DataQueryResponseReceiver protected constructor() : BaseResponseReceiver<String>(null, null) {
    public override fun parseResponse(bundle: Bundle?): String? {
        return bundle?.let {
            DataQueryResponse.fromBundle(it)?.getJwt()
        }
    }
}
