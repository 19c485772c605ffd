/*
 * Accepts any non-null Bundle response unchanged and rejects a null one with MalformedResponse.
 */
package org.bralaren.android.common.interapp

import android.os.Bundle

class BaseBundleResponseReceiver protected constructor() : BaseResponseReceiver<Bundle>() {
  override fun parseResponse(response: Bundle?): Bundle =
    response ?: throw InterappException.MalformedResponse()
}
