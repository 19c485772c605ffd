/*
 * A single shared instance answers, through invoke, whether two credential identifier lists hold
 * the same number of entries. Contents are never read, so two lists of three different identifiers
 * match, and two empty lists match.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential;

// Treats two credential lists as equal when they have the same size.
final class EncryptedCredentialsComparator extends Lambda implements Function2 {
    /**
     * Built once in the static initializer when the class loads.
     */
    public static final EncryptedCredentialsComparator instance;

    public final boolean haveSameCredentialCount(List<Identifier<EncryptedVerifiableCredential>> old,
                                                 List<Identifier<EncryptedVerifiableCredential>> neww) {
        Intrinsics.checkNotNullParameter(old, "old");
        Intrinsics.checkNotNullParameter(neww, "new");
        return old.size() == neww.size();
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Casts both raw arguments to List, so a non-List argument fails with ClassCastException;
        // the answer is boxed as Boolean.
        return Boolean.valueOf(this.haveSameCredentialCount((List) first, (List) second));
    }

    static {
        instance = new EncryptedCredentialsComparator();
    }

    EncryptedCredentialsComparator() {
        super(2);
    }
}
