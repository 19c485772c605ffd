/*
 * Offers two navigation actions. action_single_updates_batch carries a user id, a provider id and
 * a fetch time; action_day_data_query_updates_batch carries a user id, an epoch day and an app id.
 * Each factory checks that its string arguments are non-null and returns a new private, immutable
 * NavDirections, which writes its fields into a fresh Bundle when asked for arguments. Both action
 * classes compare and hash by all three fields. The day-query action's Bundle keys and types are
 * exactly the ones AccountSingleDayDataQueryUpdatesBatchFragmentArgs.fromBundle reads.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.R;

public final class UpdatesBatchDirections {
	@NotNull
	public static final Companion Companion = new Companion(null);

    /**
     * Static entry points that forward to the Companion singleton; callers may use either form.
     */
    public static NavDirections toDayDataQueryUpdatesBatch(@NotNull String userId, long epochDay, @NotNull String appId) {
        return Companion.toDayDataQueryUpdatesBatch(userId, epochDay, appId);
    }
    public static NavDirections toSingleUpdatesBatch(@NotNull String userId, @NotNull String providerId, long fetchedTime) {
        return Companion.toSingleUpdatesBatch(userId, providerId, fetchedTime);
    }

	public static final class Companion {
		@NotNull
		public final NavDirections toDayDataQueryUpdatesBatch(@NotNull String userId, long epochDay, @NotNull String appId) {
			// Only the strings are checked; epochDay is primitive and may take any long value.
			Intrinsics.checkNotNullParameter(userId, "userId");
			Intrinsics.checkNotNullParameter(appId, "appId");
			return new ActionDayDataQueryUpdatesBatch(userId, epochDay, appId);
		}

		@NotNull
		public final NavDirections toSingleUpdatesBatch(@NotNull String userId, @NotNull String providerId, long fetchedTime) {
			Intrinsics.checkNotNullParameter(userId, "userId");
			Intrinsics.checkNotNullParameter(providerId, "providerId");
			return new ActionSingleUpdatesBatch(userId, providerId, fetchedTime);
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}

	/**
	 * Matches the single-updates action built by SingleUpdatesBatchDirections field for field, but
	 * it is a separate private type, so instances of the two never compare equal.
	 */
	private static final class ActionSingleUpdatesBatch implements NavDirections {
		private final String userId;
		private final String providerId;
		private final long fetchedTime;

		@Override
		@NotNull
		public Bundle getArguments() {
			// Built fresh on each call; these three keys are the ones the destination's argument
			// reader must use.
			Bundle arguments = new Bundle();
			arguments.putString("userId", this.userId);
			arguments.putString("providerId", this.providerId);
			arguments.putLong("fetchedTime", this.fetchedTime);
			return arguments;
		}

		@Override
		public int getActionId() {
			return R.id.action_single_updates_batch;
		}

		public ActionSingleUpdatesBatch(@NotNull String userId, @NotNull String providerId, long fetchedTime) {
			super();
			Intrinsics.checkNotNullParameter(userId, "userId");
			Intrinsics.checkNotNullParameter(providerId, "providerId");
			this.userId = userId;
			this.providerId = providerId;
			this.fetchedTime = fetchedTime;
		}

		@Override
		public boolean equals(@Nullable Object other) {
			if (this != other) {
				if (other instanceof  UpdatesBatchDirections.ActionSingleUpdatesBatch) {
					UpdatesBatchDirections.ActionSingleUpdatesBatch action = (UpdatesBatchDirections.ActionSingleUpdatesBatch)other;
					if (Intrinsics.areEqual(this.userId, action.userId) && Intrinsics.areEqual(this.providerId, action.providerId) && this.fetchedTime == action.fetchedTime) {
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
			String value = this.userId;
			int hash;
			if (value != null) {
				hash = value.hashCode();
			} else {
				hash = 0;
			}

			int result = hash * 31;
			value = this.providerId;
			if (value != null) {
				hash = value.hashCode();
			} else {
				hash = 0;
			}

			// Same layout as the day-query hash but with the long last: (userHash*31 +
			// providerHash)*31 + Long.hashCode(fetchedTime); e.g. "a", "b" and 4294967296 give
			// 96255+1 = 96256.
			return (result + hash) * 31 + Long.hashCode(this.fetchedTime);
		}

		@NotNull
		public String toString() {
			return "ActionSingleUpdatesBatch(userId=" + this.userId + ", providerId=" + this.providerId + ", fetchedTime=" + this.fetchedTime + ")";
		}
	}

	private static final class ActionDayDataQueryUpdatesBatch implements NavDirections {
		private final String userId;
		private final long epochDay;
		private final String appId;

		@Override
		@NotNull
		public Bundle getArguments() {
			// Renaming any key here without the matching change in that parser makes its
			// fromBundle throw the missing-argument IllegalArgumentException.
			Bundle arguments = new Bundle();
			arguments.putString("userId", this.userId);
			arguments.putLong("epochDay", this.epochDay);
			arguments.putString("appId", this.appId);
			return arguments;
		}

		@Override
		public int getActionId() {
			return R.id.action_day_data_query_updates_batch;
		}

		public ActionDayDataQueryUpdatesBatch(@NotNull String userId, long epochDay, @NotNull String appId) {
			super();
			Intrinsics.checkNotNullParameter(userId, "userId");
			Intrinsics.checkNotNullParameter(appId, "appId");
			this.userId = userId;
			this.epochDay = epochDay;
			this.appId = appId;
		}

		@Override
		public boolean equals(@Nullable Object other) {
			if (this != other) {
				if (other instanceof  UpdatesBatchDirections.ActionDayDataQueryUpdatesBatch) {
					UpdatesBatchDirections.ActionDayDataQueryUpdatesBatch action = (UpdatesBatchDirections.ActionDayDataQueryUpdatesBatch)other;
					// All three fields must match; for example, the same user and app on epoch
					// days 1 and 2 are unequal.
					if (Intrinsics.areEqual(this.userId, action.userId) && this.epochDay == action.epochDay && Intrinsics.areEqual(this.appId, action.appId)) {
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
			String value = this.userId;
			int appIdHash = 0;
			int hash;
			if (value != null) {
				hash = value.hashCode();
			} else {
				hash = 0;
			}

			int result = hash * 31;
			hash = Long.hashCode(this.epochDay);
			value = this.appId;
			if (value != null) {
				appIdHash = value.hashCode();
			}

			// Combines the fields as (userHash*31 + Long.hashCode(epochDay))*31 + appHash. With
			// the same user and app, epochDay -1 and 0 both hash to the same value, so only equals
			// tells them apart.
			return (result + hash) * 31 + appIdHash;
		}

		@NotNull
		public String toString() {
			return "ActionDayDataQueryUpdatesBatch(userId=" + this.userId + ", epochDay=" + this.epochDay + ", appId=" + this.appId + ")";
		}
	}
}
