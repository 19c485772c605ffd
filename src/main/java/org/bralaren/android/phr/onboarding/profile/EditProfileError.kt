/*
 * Two kinds of profile field error; @Keep keeps these constants through code shrinking.
 */
package org.bralaren.android.phr.onboarding.profile

import androidx.annotation.Keep

@Keep
enum class EditProfileError {
    Invalid,Missing
}
