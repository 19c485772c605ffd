/*
 * Provides the single navigation action from the data query activity screen to the batch summary
 * for one day. The static toBatchSummaryDest forwards to the Companion, which checks the two
 * strings for null and wraps userId, epochDay and appId in a private NavDirections. The navigation
 * component then uses its action id to pick the route and its Bundle to pass the three values on.
 */
package org.bralaren.android.phr.ui.appdetail;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class DataQueryActivityDirections {
    /**
     * Sole Companion instance; the static method here always calls through it.
     */
    public static final DataQueryActivityDirections.Companion Companion = new DataQueryActivityDirections.Companion((DefaultConstructorMarker)null);

    public static NavDirections toBatchSummaryDest(String userId, long epochDay, String appId) {
        return Companion.toBatchSummaryDest(userId, epochDay, appId);
    }

    public static final class Companion {
        /**
         * epochDay is a primitive long and needs no null check; any value, including negative
         * days, is passed through unchanged.
         */
        public final NavDirections toBatchSummaryDest(String userId, long epochDay, String appId) {
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            return (NavDirections)(new DataQueryActivityDirections.DataQueryActivityToBatchSummaryDest(userId, epochDay, appId));
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class DataQueryActivityToBatchSummaryDest implements NavDirections {
        private final String userId;
        private final long epochDay;
        private final String appId;

        public DataQueryActivityToBatchSummaryDest(String userId, long epochDay, String appId) {
            super();
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            this.userId = userId;
            this.epochDay = epochDay;
            this.appId = appId;
        }

        public int getActionId() {
            // Navigation graph action id that routes this request to the batch summary
            // destination.
            return R.id.data_query_activity_to_batch_summary_dest;
        }

        /**
         * Each call builds a new Bundle whose keys userId, epochDay and appId must match what the
         * destination reads; epochDay is stored with putLong.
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
                if (other instanceof DataQueryActivityDirections.DataQueryActivityToBatchSummaryDest) {
                    DataQueryActivityDirections.DataQueryActivityToBatchSummaryDest directions = (DataQueryActivityDirections.DataQueryActivityToBatchSummaryDest)other;
                    // Equal only when all three values match; the day is compared as a primitive.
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
            // Each field is folded in with a multiply by 31, so the order matters: userId hash 97,
            // epochDay 1 and appId hash 98 give (97 * 31 + 1) * 31 + 98 = 93346.
            result = (result + Long.hashCode(this.epochDay)) * 31;
            int appIdHash = this.appId != null ? this.appId.hashCode() : 0;
            return result + appIdHash;
        }

        public String toString() {
            return "DataQueryActivityToBatchSummaryDest(userId=" + this.userId + ", epochDay=" + this.epochDay + ", appId=" + this.appId + ")";
        }
    }
}
