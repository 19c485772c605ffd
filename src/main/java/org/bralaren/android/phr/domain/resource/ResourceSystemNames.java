package org.bralaren.android.phr.domain.resource;

import android.content.Context;

import kotlin.a0.c.k;
import kotlin.f0.j;

import org.bralaren.android.phr.R;

/**
 * Stateless singleton; use INSTANCE.
 */
public final class ResourceSystemNames {
    public static final ResourceSystemNames INSTANCE = new ResourceSystemNames();

    private ResourceSystemNames() {
    }

    // Maps a known coding system URI to its display name; unknown systems are returned as is.
    public final String localizeSystem(Context context, String system) {
        k.c(context, "context");
        k.c(system, "system");
        // Checks run top to bottom and the first match wins, so a system matching more than one
        // check gets the earlier name.
        if (j.q(system, "http://loinc.org", false, 2, null)) {
            // Names come from string resources, so the result follows the locale of the given
            // context.
            String name = context.getString(R.string.loinc);
            k.b(name, "context.getString(R.string.loinc)");
            return name;
        } else if (j.q(system, "http://snomed.info/sct", false, 2, null)) {
            String name = context.getString(R.string.snomed_ct);
            k.b(name, "context.getString(R.string.snomed_ct)");
            return name;
        } else if (j.q(system, "http://hl7.org/fhir/ndfrt", false, 2, null)) {
            String name = context.getString(R.string.nd_frt);
            k.b(name, "context.getString(R.string.nd_frt)");
            return name;
        } else if (j.q(system, "http://www.nlm.nih.gov/research/umls/rxnorm", false, 2, null)) {
            String name = context.getString(R.string.rx_norm);
            k.b(name, "context.getString(R.string.rx_norm)");
            return name;
        } else if (j.q(system, "http://hl7.org/fhir/sid/cvx", false, 2, null)) {
            String name = context.getString(R.string.cvx);
            k.b(name, "context.getString(R.string.cvx)");
            return name;
        } else if (j.q(system, "http://hl7.org/fhir/sid/ndc", false, 2, null)) {
            String name = context.getString(R.string.ndc);
            k.b(name, "context.getString(R.string.ndc)");
            return name;
        } else if (j.q(system, "http://www.ama-assn.org/go/cpt", false, 2, null)) {
            String name = context.getString(R.string.cpt);
            k.b(name, "context.getString(R.string.cpt)");
            return name;
        } else if (j.q(system, "http://hl7.org/fhir/sid/icd-9", false, 2, null)) {
            String name = context.getString(R.string.icd_9);
            k.b(name, "context.getString(R.string.icd_9)");
            return name;
        } else if (j.q(system, "http://hl7.org/fhir/sid/icd-10", false, 2, null)) {
            String name = context.getString(R.string.icd_10);
            k.b(name, "context.getString(R.string.icd_10)");
            return name;
        } else if (j.q(system, "http://labcorp.com/ers/testCodes", false, 2, null)) {
            String name = context.getString(R.string.labcorp);
            k.b(name, "context.getString(R.string.labcorp)");
            return name;
        } else if (!j.q(system, "http://hl7.org/fhir/sid/us-npi", false, 2, null)) {
            return system;
        } else {
            String name = context.getString(R.string.us_npi);
            k.b(name, "context.getString(R.string.us_npi)");
            return name;
        }
    }
}
