/*
 * The usage events and screen views the app reports: each is written to the debug log and, for a
 * user who agreed to usage reporting, handed to crash and usage reporting (SentryWrapper.logEvent)
 * as a UX event. No other analytics service is bundled with the app.
 */
package org.bralaren.android.phr.analytics

import androidx.fragment.app.Fragment
import org.bralaren.android.phr.service.SentryWrapper
import timber.log.Timber

object AnalyticsTracker {

    /** The user's usage-reporting choice (PreferenceKey.UXReportingConsent), as read at the app's start or last made. */
    @Volatile
    var uxReportingEnabled = false

    private val uxCategory = ChEvent.Category("ux", "UX")

    /** Reports a click or other event raised on [fragment]'s screen. */
    fun track(fragment: Fragment, event: AnalyticsEvent) {
        trackWithParams(fragment, event)
    }

    /** Reports an event with extra named values, such as the provider it concerns. */
    fun trackWithParams(fragment: Fragment, event: AnalyticsEvent, vararg params: Pair<String, Any?>) {
        val screen = fragment.javaClass.simpleName
        Timber.d("Analytics event %s on %s %s", event.name, screen, params.toMap())
        report(event, screen, params.associate { (key, value) -> key to "$value" })
    }

    /** Reports that [fragment]'s screen was shown. */
    fun trackPage(fragment: Fragment, page: AnalyticsEvent) {
        Timber.d("Analytics screen view %s (%s)", page.name, fragment.javaClass.simpleName)
        report(page, fragment.javaClass.simpleName, emptyMap())
    }

    /** Reports an event raised off screen (background work), with its named values. */
    fun logEvent(event: AnalyticsEvent, params: Map<String, String> = emptyMap()) {
        Timber.d("Analytics event %s %s", event.name, params)
        report(event, null, params)
    }

    fun logEventWithParams(event: AnalyticsEvent, params: Map<String, String>) = logEvent(event, params)

    private fun report(event: AnalyticsEvent, screen: String?, details: Map<String, String>) {
        if (uxReportingEnabled) SentryWrapper.logEvent(ChEvent(uxCategory, ChEvent.Event(event.name, event.name, screen), details))
    }
}
