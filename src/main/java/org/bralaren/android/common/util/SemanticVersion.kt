/*
 * Holds a three-part numeric version, parses one from dotted text, and orders versions by major,
 * then minor, then patch through one shared comparator. Equality and hashing use the same three
 * fields, so sorting and hashed lookups agree.
 */
package org.bralaren.android.common.util

import java.util.Comparator

@kotlinx.serialization.Serializable
class SemanticVersion(val major:Int, val minor:Int, val patch:Int):Comparable<SemanticVersion>{
    override fun compareTo(other:SemanticVersion) = comparator.compare(this, other)


    override fun equals(other:Any?):Boolean {
        if(this === other){
            return true
        }
        if(other !is SemanticVersion){
            return false
        }
        if(this.major != other.major){
            return false
        }
        if(this.minor != other.minor){
            return false
        }
        return this.patch == other.patch
    }

    /**
     * Weighs major by 961 and minor by 31, so 1.2.3 hashes to 961 + 62 + 3 = 1026.
     */
    override fun hashCode() = this.major * 31 * 31 + this.minor * 31 + this.patch

    override fun toString() = "SemanticVersion(major=${this.major}, minor=${this.minor}, patch=${this.patch})"

    companion object {
        fun parse(versionString:String?):SemanticVersion? {
            // Parts that are not integers are dropped rather than rejected, so "1.x.2.3" keeps [1,
            // 2, 3] and parses as 1.2.3. Null input returns null, as does any count other than
            // three.
            val versionNums = versionString?.split(".")?.mapNotNull{it.toIntOrNull()} ?:return null
            if(versionNums.size != 3){
                return null
            }
            return SemanticVersion(versionNums[0], versionNums[1], versionNums[2])
        }

        // orders by major, then minor, then patch
        private val comparator:Comparator<SemanticVersion> =
            Comparator.comparingInt<SemanticVersion> { it.major }.
            thenComparingInt { it.minor }.
            thenComparingInt { it.patch }
    }
}
