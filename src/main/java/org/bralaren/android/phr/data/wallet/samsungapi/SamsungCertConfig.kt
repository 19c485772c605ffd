/*
 * Holds three key strings and compares, hashes and prints them by content.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

class SamsungCertConfig {

    /**
     * All three must be assigned before equals, hashCode or toString runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chPrivate: String
    private lateinit var chPublic: String
    private lateinit var smPublic: String

    /** Built from the remote config's object of the three keys, under the fields' names. */
    internal constructor(keys: Map<*, *>) {
        chPrivate = keys["chPrivate"] as String
        chPublic = keys["chPublic"] as String
        smPublic = keys["smPublic"] as String
    }

    /** The three keys under the fields' names, as the remote config carries them. */
    internal fun toMap() = mapOf("chPrivate" to chPrivate, "chPublic" to chPublic, "smPublic" to smPublic)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SamsungCertConfig) return false

        if (chPrivate != other.chPrivate) return false
        if (chPublic != other.chPublic) return false
        if (smPublic != other.smPublic) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the three hashes with multiplier 31, in the same order equals compares them.
        var result = chPrivate.hashCode()
        result = 31 * result + chPublic.hashCode()
        result = 31 * result + smPublic.hashCode()
        return result
    }

    override fun toString(): String {
        return "SamsungCertConfig(chPrivate=$chPrivate, chPublic=$chPublic, smPublic=$smPublic)"
    }

    companion object
}
