package org.bralaren.android.phr.selectprovider

/**
 * Neither object overrides equals, so ProviderWithPreference comparisons rest on each being the
 * only one of its kind.
 */
sealed class ProviderPreference {
    object Preferred : ProviderPreference()
    object Unspecified : ProviderPreference()
}
