/*
 * The default wrapper returns the Aead that AndroidKeystoreKmsClient gets or generates for the
 * given key name.
 */
package org.bralaren.android.common.util

import com.google.crypto.tink.Aead
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient

class DefaultAndroidKeystoreClientWrapper: AndroidKeystoreClientWrapper {
    /**
     * Calls on one instance run one at a time, so the get-or-generate step is never entered twice
     * at once.
     */
    @Synchronized
    override fun getAead(kmsKey: String): Aead {
        return AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(kmsKey)
    }
}
