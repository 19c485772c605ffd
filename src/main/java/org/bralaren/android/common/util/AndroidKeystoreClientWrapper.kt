/*
 * Declares a single operation that returns an Aead for a given key name.
 */
package org.bralaren.android.common.util

import com.google.crypto.tink.Aead

interface AndroidKeystoreClientWrapper {
    fun getAead(kmsKey: String): Aead
}
