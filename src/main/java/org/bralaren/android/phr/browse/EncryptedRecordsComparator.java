/*
 * Answers, through one shared instance, whether two lists of record identifiers have equal sizes,
 * ignoring what they hold. For example, [r1] and [r2] match, while [r1] and [r1, r1] do not.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;

// Treats two record lists as equal when they have the same size.
final class EncryptedRecordsComparator extends Lambda implements Function2 {
    public static final EncryptedRecordsComparator instance;

    /**
     * Both lists must be non-null; a null fails in Intrinsics.checkNotNullParameter before size()
     * is read.
     */
    public final boolean haveSameRecordCount(List<Identifier<EncryptedFHIRRRecord>> old,
                                             List<Identifier<EncryptedFHIRRRecord>> neww) {
        Intrinsics.checkNotNullParameter(old, "old");
        Intrinsics.checkNotNullParameter(neww, "new");
        return old.size() == neww.size();
    }

    @Override
    public Object invoke(Object first, Object second) {
        return Boolean.valueOf(this.haveSameRecordCount((List) first, (List) second));
    }

    static {
        instance = new EncryptedRecordsComparator();
    }

    EncryptedRecordsComparator() {
        // super(2) tells the Kotlin Lambda base class that this function takes two arguments.
        super(2);
    }
}
