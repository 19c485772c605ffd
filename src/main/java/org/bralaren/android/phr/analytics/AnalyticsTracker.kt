/*
 * Stand-in for the usage analytics service: no analytics SDK is part of the build, so each event
 * and screen view is written to the debug log with the screen that reported it and its
 * parameters.
 */
package org.bralaren.android.phr.analytics

import androidx.fragment.app.Fragment
import timber.log.Timber

object AnalyticsTracker {

    /** Reports a click or other event raised on [fragment]'s screen. */
    fun track(fragment: Fragment, event: AnalyticsEvent) {
        trackWithParams(fragment, event)
    }

    /** Reports an event with extra named values, such as the provider it concerns. */
    fun trackWithParams(fragment: Fragment, event: AnalyticsEvent, vararg params: Pair<String, Any?>) {
        val screen = fragment.javaClass.simpleName
        Timber.d("Analytics event %s on %s %s", event.name, screen, params.toMap())
    }

    /** Reports that [fragment]'s screen was shown. */
    fun trackPage(fragment: Fragment, page: AnalyticsEvent) {
        Timber.d("Analytics screen view %s (%s)", page.name, fragment.javaClass.simpleName)
    }

    /** Reports an event raised off screen (background work), with its named values. */
    fun logEvent(event: AnalyticsEvent, params: Map<String, String> = emptyMap()) {
        Timber.d("Analytics event %s %s", event.name, params)
    }

    fun logEventWithParams(event: AnalyticsEvent, params: Map<String, String>) = logEvent(event, params)
}
