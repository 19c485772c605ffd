/*
 * A closed family of search actions: the no-argument constructor is private, so subclasses such as
 * Query build through the marker constructor, and Query carries a non-null search string.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class SearchAction {
    private SearchAction() {
    }

    public SearchAction(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class Query extends SearchAction {
        private final String query;

        public Query(String query) {
            super(null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(query, "query");
        this.query = query;
    }

    public final String getQuery() {
        return this.query;
    }
}
}
