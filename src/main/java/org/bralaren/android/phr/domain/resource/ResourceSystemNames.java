/*
 * Stateless singleton that turns a coding system URI into a localized display name read from
 * string resources. localizeSystem checks the URI against a fixed list of prefixes in order. It
 * returns the string for the first prefix that matches and falls back to the URI itself when none
 * does.
 */
package org.bralaren.android.phr.domain.resource;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.bralaren.android.phr.R;

public final class ResourceSystemNames {
    public static final ResourceSystemNames INSTANCE = new ResourceSystemNames();

    private ResourceSystemNames() {
    }

    // Maps a known coding system URI to its display name; unknown systems are returned as is.
    public final String localizeSystem(Context context, String system) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(system, "system");
        // Matching is by case-sensitive prefix. A known prefix followed by a path or version still
        // matches, but the same address with another scheme or different letter case does not.
        if (StringsKt.startsWith(system, "http://loinc.org", false)) {
            String name = context.getString(R.string.loinc);
            // Fails fast with a Kotlin null check if the resource lookup returns null, instead of
            // passing null to callers that expect a String.
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.loinc)");
            return name;
        } else if (StringsKt.startsWith(system, "http://snomed.info/sct", false)) {
            String name = context.getString(R.string.snomed_ct);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.snomed_ct)");
            return name;
        } else if (StringsKt.startsWith(system, "http://hl7.org/fhir/ndfrt", false)) {
            String name = context.getString(R.string.nd_frt);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.nd_frt)");
            return name;
        } else if (StringsKt.startsWith(system, "http://www.nlm.nih.gov/research/umls/rxnorm", false)) {
            String name = context.getString(R.string.rx_norm);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.rx_norm)");
            return name;
        } else if (StringsKt.startsWith(system, "http://hl7.org/fhir/sid/cvx", false)) {
            String name = context.getString(R.string.cvx);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.cvx)");
            return name;
        } else if (StringsKt.startsWith(system, "http://hl7.org/fhir/sid/ndc", false)) {
            String name = context.getString(R.string.ndc);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.ndc)");
            return name;
        } else if (StringsKt.startsWith(system, "http://www.ama-assn.org/go/cpt", false)) {
            String name = context.getString(R.string.cpt);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.cpt)");
            return name;
        } else if (StringsKt.startsWith(system, "http://hl7.org/fhir/sid/icd-9", false)) {
            String name = context.getString(R.string.icd_9);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.icd_9)");
            return name;
        } else if (StringsKt.startsWith(system, "http://hl7.org/fhir/sid/icd-10", false)) {
            String name = context.getString(R.string.icd_10);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.icd_10)");
            return name;
        } else if (StringsKt.startsWith(system, "http://labcorp.com/ers/testCodes", false)) {
            String name = context.getString(R.string.labcorp);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.labcorp)");
            return name;
        } else if (!StringsKt.startsWith(system, "http://hl7.org/fhir/sid/us-npi", false)) {
            return system;
        } else {
            String name = context.getString(R.string.us_npi);
            Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.us_npi)");
            return name;
        }
    }
}
