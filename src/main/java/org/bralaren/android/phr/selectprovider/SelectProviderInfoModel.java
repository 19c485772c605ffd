/*
 * Immutable state for choosing a provider: the current user, a loading flag, the search term, the
 * provider list with preferences and whether a timeout was reached. Changes are made through copy,
 * which builds a fresh instance and leaves the old one intact. equals and hashCode cover all five
 * fields, so two states with the same values are interchangeable.
 */
package org.bralaren.android.phr.selectprovider;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.user.User;

public final class SelectProviderInfoModel {
	private final User currentUser;
	private final boolean loading;
	private final String searchTerm;
	private final List<ProviderWithPreference> providers;
	private final boolean timeoutReached;

	public SelectProviderInfoModel(User currentUser, boolean loading, String searchTerm, List<ProviderWithPreference> providers, boolean timeoutReached) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currentUser, "currentUser");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchTerm, "searchTerm");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(providers, "providers");
		this.currentUser = currentUser;
		this.loading = loading;
		this.searchTerm = searchTerm;
		this.providers = providers;
		this.timeoutReached = timeoutReached;
	}

	/**
	 * Each set mask bit keeps the model's own value instead of the argument: 1 currentUser, 2
	 * loading, 4 searchTerm, 8 providers, 16 timeoutReached. For example mask 29 (1+4+8+16) keeps
	 * everything but loading, so only the passed loading flag changes.
	 */
	public static SelectProviderInfoModel copy$default(SelectProviderInfoModel model, User currentUser, boolean loading, String searchTerm, List providers, boolean timeoutReached, int mask, Object marker) {
		return model.copy((mask & 1) != 0 ? model.currentUser : currentUser, (mask & 2) != 0 ? model.loading : loading, (mask & 4) != 0 ? model.searchTerm : searchTerm, (mask & 8) != 0 ? model.providers : providers, (mask & 16) != 0 ? model.timeoutReached : timeoutReached);
	}

	/**
	 * Repeats the null checks before constructing, so a null currentUser, searchTerm or providers
	 * fails here, naming the parameter.
	 */
	public final SelectProviderInfoModel copy(User currentUser, boolean loading, String searchTerm, List<ProviderWithPreference> providers, boolean timeoutReached) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currentUser, "currentUser");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchTerm, "searchTerm");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(providers, "providers");
		return new SelectProviderInfoModel(currentUser, loading, searchTerm, providers, timeoutReached);
	}

	public final User getCurrentUser() {
		return this.currentUser;
	}

	public final List<ProviderWithPreference> getProviders() {
		return this.providers;
	}

	public final String getSearchTerm() {
		return this.searchTerm;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof SelectProviderInfoModel) {
				SelectProviderInfoModel other = (SelectProviderInfoModel) obj;
				if (Intrinsics.areEqual(this.currentUser, other.currentUser) && this.loading == other.loading && Intrinsics.areEqual(this.searchTerm, other.searchTerm) && Intrinsics.areEqual(this.providers, other.providers) && this.timeoutReached == other.timeoutReached) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	public final boolean getTimeoutReached() {
		return this.timeoutReached;
	}

	public final boolean isLoading() {
		return this.loading;
	}

	@Override
	public int hashCode() {
		User user = this.currentUser;
		int hashCode = (user != null ? user.hashCode() : 0) * 31;
		boolean loading = this.loading;
		// Booleans add 1 or 0 before the next multiply by 31, and each later field multiplies
		// again, so flipping loading shifts the hash by 31 cubed, 29791, while flipping
		// timeoutReached shifts it by 1.
		int loadingHash = (hashCode + (loading ? 1 : 0)) * 31;
		String searchTerm = this.searchTerm;
		int searchTermHash = (loadingHash + (searchTerm != null ? searchTerm.hashCode() : 0)) * 31;
		List<ProviderWithPreference> providers = this.providers;
		int providersHash = (searchTermHash + (providers != null ? providers.hashCode() : 0)) * 31;
		boolean timeoutReached = this.timeoutReached;
		return providersHash + (timeoutReached ? 1 : 0);
	}

	@Override
	public String toString() {
		// The loading field is printed under the label isLoading, matching the getter name rather
		// than the field.
		return "SelectProviderInfoModel(currentUser=" + this.currentUser + ", isLoading=" + this.loading + ", searchTerm=" + this.searchTerm + ", providers=" + this.providers + ", timeoutReached=" + this.timeoutReached + ")";
	}
}
