/*
 * Pairs a data provider identifier and a date with a list of record-type-to-proxies pairs. The
 * constructor requires both parts non-null and stores the caller's own objects. equals and
 * hashCode go through kotlin.Pair and List equality, so the order of entries within the list
 * matters.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord;
import org.threeten.bp.LocalDate;

public final class ProxyGroup {

    public ProxyGroup(kotlin.Pair<Identifier<DataProvider>, LocalDate> dataProviderDatePair,
                      List<? extends kotlin.Pair<? extends FHIRRecordType, ? extends List<DataProxyForFHIRRecord>>> proxiesByRecordTypeLists) {
        Intrinsics.checkNotNullParameter(dataProviderDatePair, "dataProviderDatePair");
        Intrinsics.checkNotNullParameter(proxiesByRecordTypeLists, "proxiesByRecordTypeLists");

        this.dataProviderDatePair = dataProviderDatePair;
        // The cast through raw List only changes the static type from the wildcard form to the
        // exact form. It is unchecked, and the same list object is stored, so this instance shares
        // that list with the caller's reference.
        this.proxiesByRecordTypeLists = (List<kotlin.Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>>) (List) proxiesByRecordTypeLists;
    }

    public final kotlin.Pair<Identifier<DataProvider>, LocalDate> getDataProviderDatePair() {
        return this.dataProviderDatePair;
    }

    public final List<kotlin.Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>> getProxiesByRecordTypeLists() {
        return this.proxiesByRecordTypeLists;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProxyGroup) {
                ProxyGroup that = (ProxyGroup) other;
                // kotlin.Pair equality compares both components, so two groups match only when
                // provider identifier, date and every record-type pair agree, in order.
                if (Intrinsics.areEqual(this.dataProviderDatePair, that.dataProviderDatePair)
                        && Intrinsics.areEqual(this.proxiesByRecordTypeLists, that.proxiesByRecordTypeLists)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        kotlin.Pair<Identifier<DataProvider>, LocalDate> pairValue = this.dataProviderDatePair;
        // The hash is pairHash*31 + listHash. For example, a pair hash of 7 with an empty list
        // (hash 1) gives 7*31 + 1 = 218.
        int result = pairValue != null ? pairValue.hashCode() : 0;
        result *= 31;
        List<kotlin.Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>> listsValue = this.proxiesByRecordTypeLists;
        return result + (listsValue != null ? listsValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ProxyGroup(dataProviderDatePair="
                + this.dataProviderDatePair
                + ", proxiesByRecordTypeLists="
                + this.proxiesByRecordTypeLists
                + ")";
    }

    private final kotlin.Pair<Identifier<DataProvider>, LocalDate> dataProviderDatePair;
    private final List<kotlin.Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>> proxiesByRecordTypeLists;
}
