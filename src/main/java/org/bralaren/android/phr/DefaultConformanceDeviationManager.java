/*
 * Answers the per-provider deviation questions of ConformanceDeviationManager with fixed defaults:
 * every query returns false or null, except for the provider whose identifier equals
 * FHIR_PROVIDER_ID. For that one provider, isFhirProvider returns true and getAcceptHeader
 * supplies an Accept value that puts FHIR first. Each method first rejects a null provider through
 * Intrinsics.
 */
package org.bralaren.android.phr;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultConformanceDeviationManager extends ConformanceDeviationManager {

    /**
     * This identifier is parsed once when the class loads, and both provider checks compare
     * against it with the same null-safe equality, so they stay in agreement.
     */
    private static final Identifier<DataProvider> FHIR_PROVIDER_ID = Identifier.Companion.parse("cd470bc1-4b8c-4145-b470-908d088a1892");
    
    @Override
    public boolean requiresAuthCode(DataProvider provider) {
        // A null provider throws here at once, before any result is chosen; the same check opens
        // every method.
        Intrinsics.checkNotNullParameter(provider, "provider");
        return false;
    }

    @Override
    public boolean allowsInsecureConnection(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return false;
    }

    @Override
    public String getDeviationNote(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return null;
    }

    @Override
    public AUDOverride getAudOverride(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return null;
    }

    @Override
    public SMARTDataProviderOAuthURIs getOAuthUris(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return null;
    }

    @Override
    public String getRedirectUri(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return null;
    }

    @Override
    public String getClientId(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return null;
    }

    @Override
    public String getAcceptHeader(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        if (Intrinsics.areEqual(provider.getIdentifier(), FHIR_PROVIDER_ID)) {
            // Content negotiation by quality value prefers application/fhir+json (1.0), then
            // application/json+fhir (0.9), then plain application/json (0.8).
            return "application/fhir+json;q=1.0, application/json+fhir;q=0.9, application/json;q=0.8";
        }
        // Any other provider gets null.
        return null;
    }

    @Override
    public boolean isExcludedFromSync(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return false;
    }

    @Override
    public boolean isLegacyProvider(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return false;
    }

    @Override
    public boolean isFhirProvider(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        // This is the same test as in getAcceptHeader, so a provider gets the FHIR Accept header
        // exactly when this returns true.
        return Intrinsics.areEqual(provider.getIdentifier(), FHIR_PROVIDER_ID);
    }

    @Override
    public boolean isDeviationPresent(DataProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        return false;
    }
}
