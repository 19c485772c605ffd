/*
 * Gives a fallback display for any DSTU2 BaseResource: its FHIR type name as the resource type,
 * its id as the detail title, localized unknown strings for summary and status, and no detail
 * entries. Each method returns its value at once rather than suspending, so the continuation
 * parameter is never read.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2;

import android.content.Context;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import org.hl7.fhir.dstu2.model.BaseResource;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.bralaren.android.phr.R;
import org.bralaren.android.phr.domain.resource.ReferenceResolver;
import org.bralaren.android.phr.domain.resource.ResourceDetailItem;

public final class BaseResourceSummarizer extends DSTU2UIResourceGenerator<BaseResource> {
    @Override
    public boolean isSupported(IBaseResource resource) {
        // Accepts any DSTU2 BaseResource, including types such as DiagnosticReport that have their
        // own generator here.
        return resource instanceof BaseResource;
    }

    @Override
    public Object getResourceType(Context context, BaseResource baseResource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        return baseResource.fhirType();
    }

    @Override
    public Object getResourceSummaryValues(Context context, BaseResource baseResource, ReferenceResolver referenceResolver, Continuation<? super Pair<String, String>> continuation) {
        // Only the first element carries text; the second is left null.
        return new Pair<>(context.getString(R.string.unknown_default_value), null);
    }

    @Override
    public Object getStatus(Context context, BaseResource baseResource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        return context.getString(R.string.unknown_status);
    }

    @Override
    public Object getResourceDetailTitle(Context context, BaseResource baseResource, ReferenceResolver referenceResolver, Continuation<? super String> continuation) {
        // The id is shown as it is, with no formatting or localized fallback.
        return baseResource.getId();
    }

    @Override
    public Object getResourceDetailEntries(Context context, BaseResource baseResource, ReferenceResolver referenceResolver, Continuation<? super List<ResourceDetailItem>> continuation) {
        return CollectionsKt.emptyList();
    }
}
