/*
 * Builds the two navigation actions that leave the app detail screen: one to the activity list for
 * an app and one to the batch summary for a single day. Callers use the static methods, which
 * forward to the Companion; it checks the strings for null and returns a private NavDirections
 * type whose action id picks the route and whose Bundle carries the arguments. These direction
 * objects compare by value, so two requests with equal arguments are equal.
 */
package org.bralaren.android.phr.ui.appdetail;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class AppDetailFragmentDirections {
    /**
     * The shared instance that every static factory here forwards to.
     */
    public static final AppDetailFragmentDirections.Companion Companion = new AppDetailFragmentDirections.Companion((DefaultConstructorMarker)null);

    public static NavDirections toDataQueryAllActivity(String userId, String appId) {
        return Companion.toDataQueryAllActivity(userId, appId);
    }
    public static NavDirections dataQueryBatchSummary(String userId, long epochDay, String appId) {
        return Companion.dataQueryBatchSummary(userId, epochDay, appId);
    }

    public static final class Companion {
        /**
         * Returns the interface type, so callers only see the action id and argument Bundle, never
         * the private class.
         */
        public final NavDirections toDataQueryAllActivity(String userId, String appId) {
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            return (NavDirections)(new AppDetailFragmentDirections.ToDataQueryAllActivity(userId, appId));
        }

        public final NavDirections dataQueryBatchSummary(String userId, long epochDay, String appId) {
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            return (NavDirections)(new AppDetailFragmentDirections.DataQueryBatchSummary(userId, epochDay, appId));
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Action to the batch summary for one day, carrying userId, the day as epochDay and appId.
     */
    private static final class DataQueryBatchSummary implements NavDirections {
        private final String userId;
        private final long epochDay;
        private final String appId;

        public DataQueryBatchSummary(String userId, long epochDay, String appId) {
            super();
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            this.userId = userId;
            this.epochDay = epochDay;
            this.appId = appId;
        }

        /**
         * Resource id of the navigation action; the navigation graph resolves it to the target
         * destination.
         */
        public int getActionId() {
            return R.id.data_query_batch_summary;
        }

        /**
         * Builds a new Bundle on each call; the key names must match those the target destination
         * reads, and userId and appId use the same keys the FragmentArgs classes in this package
         * read.
         */
        public Bundle getArguments() {
            Bundle result = new Bundle();
            result.putString("userId", this.userId);
            result.putLong("epochDay", this.epochDay);
            result.putString("appId", this.appId);
            return result;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof AppDetailFragmentDirections.DataQueryBatchSummary) {
                    AppDetailFragmentDirections.DataQueryBatchSummary directions = (AppDetailFragmentDirections.DataQueryBatchSummary)other;
                    // epochDay is a primitive and is compared with ==, while the strings go
                    // through the null-aware areEqual.
                    if (Intrinsics.areEqual(this.userId, directions.userId) && this.epochDay == directions.epochDay && Intrinsics.areEqual(this.appId, directions.appId)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            int userIdHash = this.userId != null ? this.userId.hashCode() : 0;
            int result = userIdHash * 31;
            // Long.hashCode folds the day as (int)(epochDay ^ (epochDay >>> 32)); with userId hash
            // 97, epochDay 1 and appId hash 98 the result is (97 * 31 + 1) * 31 + 98 = 93346.
            result = (result + Long.hashCode(this.epochDay)) * 31;
            int appIdHash = this.appId != null ? this.appId.hashCode() : 0;
            return result + appIdHash;
        }

        public String toString() {
            return "DataQueryBatchSummary(userId=" + this.userId + ", epochDay=" + this.epochDay + ", appId=" + this.appId + ")";
        }
    }

    /**
     * Action to the activity listing for an app, carrying only userId and appId.
     */
    private static final class ToDataQueryAllActivity implements NavDirections {
        private final String userId;
        private final String appId;

        public ToDataQueryAllActivity(String userId, String appId) {
            super();
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            this.userId = userId;
            this.appId = appId;
        }

        public int getActionId() {
            return R.id.to_data_query_all_activity;
        }

        /**
         * Only the two strings are sent, under the keys userId and appId.
         */
        public Bundle getArguments() {
            Bundle result = new Bundle();
            result.putString("userId", this.userId);
            result.putString("appId", this.appId);
            return result;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof AppDetailFragmentDirections.ToDataQueryAllActivity) {
                    AppDetailFragmentDirections.ToDataQueryAllActivity directions = (AppDetailFragmentDirections.ToDataQueryAllActivity)other;
                    if (Intrinsics.areEqual(this.userId, directions.userId) && Intrinsics.areEqual(this.appId, directions.appId)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            // With userId hash 97 and appId hash 98 this returns 97 * 31 + 98 = 3105.
            int userIdHash = this.userId != null ? this.userId.hashCode() : 0;
            int result = userIdHash * 31;
            String appIdValue = this.appId;
            return result + (appIdValue != null ? appIdValue.hashCode() : 0);
        }

        public String toString() {
            return "ToDataQueryAllActivity(userId=" + this.userId + ", appId=" + this.appId + ")";
        }
    }
}
