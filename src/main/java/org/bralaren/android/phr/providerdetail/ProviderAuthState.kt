package org.bralaren.android.phr.providerdetail

/**
 * Requests the provider detail screen sends to ProviderDetailInfoUseCase.
 */
sealed class ProviderAuthState {
    object Default : ProviderAuthState()
}
