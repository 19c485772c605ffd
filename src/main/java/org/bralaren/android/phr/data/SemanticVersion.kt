package org.bralaren.android.phr.data

/**
 * A standard semantic version string
 *
 * @param major The major version number
 * @param minor The minor version number
 * @param patch The patch number
 */
data class SemanticVersion(val major: Int, val minor: Int, val patch: Int) :
    Comparable<SemanticVersion> {

    /**
     * Same three fields that equals compares, so compareTo returns 0 exactly when the versions are
     * equal.
     */
    override fun compareTo(other: SemanticVersion) =
        COMPARATOR.compare(this, other)

    companion object {
        /**
         *  Compares two versions by major, then minor, then patch number
         */
        private val COMPARATOR = compareBy<SemanticVersion>({ it.major }, { it.minor }, { it.patch })

        /**
         * Return a SemanticVersion object from a string
         *
         * @param str A String in the format of Semantic Versions (i.e. '1.2.3')
         *
         * @return A SemanticVersion object or null if it doesn't match a semantic version.
         */
        fun parse(str: String?): SemanticVersion? {
            // Null input yields null. Non-integer pieces are dropped, not rejected: "1.x.2.3"
            // keeps [1, 2, 3] and parses as 1.2.3, while "1.2.3-rc" keeps only [1, 2] and returns
            // null.
            val nums = str?.split(".")?.mapNotNull(String::toIntOrNull)
            if (nums?.size == 3) {
                return SemanticVersion(nums[0], nums[1], nums[2])
            }
            return null
        }
    }
}
