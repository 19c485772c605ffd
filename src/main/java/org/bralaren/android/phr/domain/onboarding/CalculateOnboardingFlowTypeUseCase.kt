package org.bralaren.android.phr.domain.onboarding

import android.content.Context
import java.util.Locale
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.launchcontext.InstallReferrerCampaignType
import org.bralaren.android.phr.data.launchcontext.InstallReferrerType
import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository
import org.bralaren.android.phr.onboarding.OnboardingAction
import org.bralaren.android.phr.util.isAppInstalled

/**
 * Determines the appropriate [OnboardingAction] for the app based on:
 * - User launch context
 * - Currently connected interapp client
 */
class CalculateOnboardingFlowTypeUseCase(
    private val launchContextRepository: LaunchContextRepository,
    private val interappRepository: InterappRepository,
) {

    /**
     * Decide which onboarding entry [OnboardingAction] to use.
     *
     * @param context Used to check if the SDK app from an install referral is installed.
     * @param pathsEnabled If true, returns OnboardingAction.Start when there is no launch context.
     * @return [OnboardingAction] matching the detected onboarding path.
     */
    suspend operator fun invoke(
        context: Context,
        pathsEnabled: Boolean = true,
    ): OnboardingAction {
        // No launch context to follow -> default to Start
        if (pathsEnabled && !launchContextRepository.hasLaunchContext()) return OnboardingAction.Start.INSTANCE
        
        // When pathsEnabled is false, the referrer is read even if there is no launch context, so
        // a missing context still maps through these branches.
        return when (val installReferrer = launchContextRepository.getInstallReferrerType()) {
            is InstallReferrerType.SDKInstall -> {
                // Every check must pass. Locale.US keeps the lowercase comparison independent of
                // the device locale, so a Turkish locale cannot turn "I" into a dotless "ı".
                if (
                    context.isAppInstalled(installReferrer.appId) &&
                    installReferrer.appId.lowercase(Locale.US) == interappRepository.getClientId() &&
                    interappRepository.isConnected() &&
                    installReferrer.campaignType == InstallReferrerCampaignType.SEAMLESS_ONBOARDING
                ) {
                    // The connected client id equals the lowercased appId here.
                    OnboardingAction.AppSelected(interappRepository.getClientId())
                } else {
                    // Any failed check, such as another campaign or a disconnected client, falls
                    // back to Start.
                    OnboardingAction.Start.INSTANCE
                }
            }

            is InstallReferrerType.PreferredProvider -> OnboardingAction.ProviderSelected(installReferrer.providerId)

            is InstallReferrerType.Unknown -> OnboardingAction.Start.INSTANCE
        }
    }
}
