/*
 * Immutable pairing of a data provider with an optional preference, with value equality over both
 * fields, so two instances holding equal provider and preference compare equal and hash alike.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;

public final class ProviderWithPreference {
	private final DataProvider provider;
	private final ProviderPreference preference;

	public ProviderWithPreference(DataProvider provider, ProviderPreference preference) {
		// Only the provider goes through Intrinsics.checkNotNullParameter. The preference may be null, and null is distinct
		// from Unspecified.
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
		this.provider = provider;
		this.preference = preference;
	}

	/**
	 * The int is a bit mask: when bit 2 is set the preference argument is ignored and null is
	 * used, so i = 2 gives a null preference while i = 0 keeps the one passed.
	 */
	public ProviderWithPreference(DataProvider dataProvider, ProviderPreference dataProviderPreference, int i, DefaultConstructorMarker defaultConstructorMarker) {
		this(dataProvider, (i & 2) != 0 ? null : dataProviderPreference);
	}

	public final ProviderPreference getPreference() {
		return this.preference;
	}

	public final DataProvider getProvider() {
		return this.provider;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof ProviderWithPreference) {
				ProviderWithPreference other = (ProviderWithPreference) obj;
				if (Intrinsics.areEqual(this.provider, other.provider) && Intrinsics.areEqual(this.preference, other.preference)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		DataProvider dataProvider = this.provider;
		int i = 0;
		// The provider hash is multiplied by 31 before the preference hash is added, and a null
		// preference adds 0, so equal pairs always give equal results.
		int hashCode = (dataProvider != null ? dataProvider.hashCode() : 0) * 31;
		ProviderPreference dataProviderPreference = this.preference;
		if (dataProviderPreference != null) {
			i = dataProviderPreference.hashCode();
		}
		return hashCode + i;
	}

	@Override
	public String toString() {
		return "ProviderWithPreference(provider=" + this.provider + ", preference=" + this.preference + ")";
	}
}
