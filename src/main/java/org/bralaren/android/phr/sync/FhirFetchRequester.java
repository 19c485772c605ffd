/*
 * Fetches pages of FHIR records of one type from a data provider through the FHIR fetch data
 * source repository, using an AppAuth AuthorizationService and an auth state holder for
 * authorization. One method asks for the first page of records since a date, and the other follows
 * a next-page URL. Both return an FHIRPageResponse or the Kotlin coroutine suspension marker.
 */
package org.bralaren.android.phr.sync;

import java.util.Date;

import kotlin.coroutines.Continuation;

import net.openid.appauth.AuthorizationService;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder;
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository;
import org.bralaren.android.phr.data.fhir.fetch.FHIRPageResponse;

public final class FhirFetchRequester {
    private final FHIRFetchDataSourceRepository fhirFetchDataSourceRepository;

    public FhirFetchRequester(FHIRFetchDataSourceRepository fhirFetchDataSourceRepository) {
        this.fhirFetchDataSourceRepository = fhirFetchDataSourceRepository;
    }

    public Object fetchRecordsFromDate(
            FHIRRecordType recordType,
            DataProvider dataProvider,
            AuthorizationService authService,
            AuthStateHolder authStateHolder,
            Date date,
            Continuation<? super FHIRPageResponse> continuation
    ) {
        return this.fhirFetchDataSourceRepository.fetchPageSince(
                recordType,
                dataProvider,
                authService,
                authStateHolder,
                date,
                continuation
        );
    }

    public Object fetchNextPage(
            FHIRRecordType recordType,
            DataProvider dataProvider,
            AuthorizationService authService,
            AuthStateHolder authStateHolder,
            String nextPageUrl,
            Continuation<? super FHIRPageResponse> continuation
    ) {
        // No paging state is kept here. The caller must supply each next-page URL, together with
        // the same record type, provider and auth objects, on every call.
        return this.fhirFetchDataSourceRepository.fetchPage(
                recordType,
                dataProvider,
                authService,
                authStateHolder,
                nextPageUrl,
                continuation
        );
    }
}
