/*
 * Gives the two sort orders for claim rows: newest first or oldest first.
 */
package org.bralaren.android.phr.claims;

public enum SortingDirection {
    NEWEST_FIRST,
    OLDEST_FIRST
}
