/*
 * Holds no members, and its private constructor stops any instance or outside subclass from being
 * made.
 */
package org.bralaren.android.phr.appauthorization;

public abstract class AppAuthUtils {
    private AppAuthUtils() {}
}
