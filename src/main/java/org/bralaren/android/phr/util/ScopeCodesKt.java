/*
 * Flattens a scope's record-code allow list into a set of Codes, pairing each code string with its
 * entry's coding system; a null allow list yields an empty set.
 */
package org.bralaren.android.phr.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import org.bralaren.android.common.interapp.scope.Scope;
import org.bralaren.android.common.interapp.scope.ScopedCodeAllowListEntry;
import org.bralaren.android.phr.data.fhir.datagroup.models.Code;

public final class ScopeCodesKt {
    public static final Set<Code> getAllowedCodes(Scope scope) {
        Iterable<ScopedCodeAllowListEntry> entries = scope.getRecordCodeAllowList();
        if (entries != null) {
            List<Code> allowedCodes = new ArrayList<>();
            for (ScopedCodeAllowListEntry entry : entries) {
                Iterable<String> codes = entry.getCodes();
                // Presizes to the list's size when codes is a collection, else to 10.
                Collection<Code> entryCodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(codes, 10));
                for (String code : codes) {
                    entryCodes.add(new Code(entry.getCodingSystem(), code));
                }
                CollectionsKt.addAll(allowedCodes, entryCodes);
            }
            // Duplicates, as judged by Code equality, are kept once.
            return CollectionsKt.toSet(allowedCodes);
        }
        return SetsKt.emptySet();
    }
}
