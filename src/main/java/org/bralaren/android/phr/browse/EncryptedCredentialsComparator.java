package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.a0.b.p;
import kotlin.a0.c.k;
import kotlin.a0.c.l;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential;

// Treats two credential lists as equal when they have the same size.
final class EncryptedCredentialsComparator extends l implements p {
    public static final EncryptedCredentialsComparator instance;

    /**
     * Credential contents and order are ignored. Swapping one credential for another keeps the
     * lists equal.
     */
    public final boolean haveSameCredentialCount(List<Identifier<EncryptedVerifiableCredential>> old,
                                                 List<Identifier<EncryptedVerifiableCredential>> neww) {
        k.c(old, "old");
        k.c(neww, "new");
        return old.size() == neww.size();
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Unchecked casts. A non-List argument throws ClassCastException.
        return Boolean.valueOf(this.haveSameCredentialCount((List) first, (List) second));
    }

    static {
        instance = new EncryptedCredentialsComparator();
    }

    EncryptedCredentialsComparator() {
        super(2);
    }
}
