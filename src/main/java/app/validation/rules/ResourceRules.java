/*
 * Validation rules for DSTU3 Coverage, ExplanationOfBenefit and Patient resources, reached through
 * the static companion instance. Each rule returns a list of ValidationError values, and an empty
 * list means nothing was flagged.
 */
package app.validation.rules;

import java.util.List;

import app.validation.ValidationError;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.hl7.fhir.dstu3.model.Coverage;
import org.hl7.fhir.dstu3.model.ExplanationOfBenefit;
import org.hl7.fhir.dstu3.model.Patient;

public final class ResourceRules
{
	public static final Companion companion = new Companion(null);
	
	public static final class Companion
	{
		public final List<ValidationError> coverageErrors (Coverage resource)
		{
			Intrinsics.checkNotNullParameter(resource, "resource");
			List errors = CollectionsKt.emptyList();
			
			return errors;
		}
		
		public final List<ValidationError> eobErrors (ExplanationOfBenefit resource)
		{
			Intrinsics.checkNotNullParameter(resource, "resource");
			List errors = CollectionsKt.emptyList();
			
			return errors;
		}
		
		public final List<ValidationError> patientErrors (Patient resource)
		{
			Intrinsics.checkNotNullParameter(resource, "resource");
			List errors = CollectionsKt.emptyList();
			
			List names = resource.getName();
			Intrinsics.checkNotNullExpressionValue(names, "resource.name");
			
			// A patient with no name entries gets MISSING_IDENTIFIER, while one or more names
			// leave the list empty.
			if (names.size() == 0)
			{
				// plus returns a new list and leaves the list from emptyList unchanged.
				errors = CollectionsKt.plus(errors, CollectionsKt.listOf(ValidationError.MISSING_IDENTIFIER));
			}
			
			return errors;
		}
		
		private Companion ()
		{
		}
		
		/**
		 * Lets ResourceRules create its companion field while the no-argument constructor stays
		 * private.
		 */
		public Companion (DefaultConstructorMarker defaultConstructorMarker)
		{
			this();
		}
	}
}
