/*
 * Describes the three welcome carousel pages and maps each one to its drawable and string resource
 * ids. Every when is exhaustive, so a new entry must be added to each mapping. The order of
 * declaration sets the page order, because the carousel builds its pages from values().
 */
package org.bralaren.android.phr.onboarding

import androidx.annotation.Keep
import org.bralaren.android.phr.R

@Keep
enum class WelcomeCarouselContentType {
    WELCOME,
    SECURITY,
    TRUST;

    fun getImageSourceId(): Int {
        return when (this) {
            WELCOME -> R.drawable.welcomeone
            SECURITY -> R.drawable.welcometwo
            TRUST -> R.drawable.welcomethree
        }
    }

    fun getButtonTextId(): Int {
        return when (this) {
            // Every page except the last one advances, so only TRUST gets the finishing label.
            WELCOME, SECURITY -> R.string.welcome_page_next_button_text
            TRUST -> R.string.welcome_page_get_started_button_text
        }
    }

    fun getTitleTextSourceId(): Int {
        return when (this) {
            WELCOME -> R.string.welcome_page_1_title
            SECURITY -> R.string.welcome_page_2_title
            TRUST -> R.string.welcome_page_3_title
        }
    }

    fun textSourceId(onboardingFlowType: OnboardingAction): Int {
        return when (this) {
            WELCOME -> {
                // Only the AppSelected flow gets the referral text on the first page; every other
                // action gets the default text.
                if (onboardingFlowType is OnboardingAction.AppSelected) {
                    R.string.welcome_page_1_text_cp_referral
                } else {
                    R.string.welcome_page_1_text
                }
            }
            SECURITY -> R.string.welcome_page_2_text
            TRUST -> R.string.welcome_page_3_text
        }
    }
}
