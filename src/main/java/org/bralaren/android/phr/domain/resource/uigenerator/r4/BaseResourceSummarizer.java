/*
 * Supplies fallback display text for any R4 FHIR resource, so a resource still gets a title and
 * summary without a type-specific generator. Every getter answers at once from the resource or
 * from string resources and never suspends. The Continuation arguments therefore go unused, and
 * the plain value is returned as the result. The resource's FHIR type name serves as the summary
 * heading and its id as the title.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.r4;

import android.content.Context;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.BaseResource;
import org.bralaren.android.phr.R;
import org.bralaren.android.phr.domain.resource.ReferenceResolver;
import org.bralaren.android.phr.domain.resource.ResourceDetailItem;

public final class BaseResourceSummarizer extends R4UIResourceGenerator<BaseResource> {
  /**
   * Accepts any object that is a BaseResource; nothing narrower is checked.
   */
  @Override public boolean isSupported(IBaseResource resource) {
    Intrinsics.checkParameterIsNotNull(resource, "resource");
    return resource instanceof BaseResource;
  }

  @Override public Object getItems(Context context, BaseResource resource,
                                        ReferenceResolver referenceResolver,
                                        Continuation<? super List<ResourceDetailItem>> continuation) {
    // Returns no detail rows at all, so callers get an empty, immutable list rather than null.
    return CollectionsKt.emptyList();
  }

  @Override public Object getTitle(Context context, BaseResource resource,
                                        ReferenceResolver referenceResolver,
                                        Continuation<? super String> continuation) {
    // A resource without an id makes the not-null check below throw instead of returning null.
    String id = resource.getId();
    Intrinsics.checkExpressionValueIsNotNull(id, "resource.id");
    return id;
  }

  @Override public Object getSummaryDate(Context context, BaseResource resource,
                                         ReferenceResolver referenceResolver,
                                         Continuation<? super String> continuation) {
    // The date slot is filled with a localized unknown-status text, not a formatted date.
    String string = context.getString(R.string.unknown_status);
    Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.unknown_status)");
    return string;
  }

  @Override public Object getSummaryFields(Context context, BaseResource resource,
                                          ReferenceResolver referenceResolver,
                                          Continuation<? super Pair<String, String>> continuation) {
    // The second element of the pair is null, so consumers must handle a missing value next to the
    // default text.
    return new Pair<>(context.getString(R.string.unknown_default_value), null);
  }

  @Override public Object getSummaryTitle(Context context, BaseResource resource,
                                          ReferenceResolver referenceResolver,
                                          Continuation<? super String> continuation) {
    // fhirType gives the resource type name, for example "Patient" for a Patient resource.
    String resourceType = resource.fhirType();
    Intrinsics.checkExpressionValueIsNotNull(resourceType, "resource.fhirType()");
    return resourceType;
  }
}
