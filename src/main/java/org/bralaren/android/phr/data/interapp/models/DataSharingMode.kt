/*
 * Five data sharing modes; Moshi handles them without a generated adapter, matching constant
 * names, which @Keep protects from shrinking.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
@Keep
enum class DataSharingMode {
    DISABLED,
    STANDARD_MODE,
    JAILBROKEN_MODE,
    DEVELOPER_MODE,
    ADVANCED_MODE
}
