/*
 * Wraps the Sentry SDK in one shared object. initialize starts the SDK once and installs a
 * before-send filter, and sendCrash and logEvent feed exceptions and analytics events into it.
 * Every outgoing event then passes through prepareEvent, which keeps only events tagged CH_UX or
 * matching the expected crash and drops the rest. The initialization flags are shared by all
 * callers and are checked under a lock, so the SDK setup runs at most once per process.
 */
package org.bralaren.android.phr.service

import org.bralaren.android.phr.analytics.ChEvent

import android.app.Application

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.Device
import io.sentry.protocol.Message
import io.sentry.protocol.User

import kotlinx.coroutines.sync.Mutex

import timber.log.Timber

object SentryWrapper {

    /** The DSN is a setting (system property); without one the SDK stays disabled and sends nothing. */
    const val SENTRY_DSN_PROPERTY = "sentry.dsn"

    private var initialized = false
    private var initSucceeded = false
    private val initLock: Mutex = Mutex()

    private fun createEmptyDevice(): Device {
        return Device()
    }

    private fun createPlaceholderUser(): User {
        return User().also {
            it.id = "-"
        }
    }

    /**
     * Every event is rewritten here and then either returned to be sent or returned as null, which
     * the Sentry before-send hook treats as a discard. The tag check runs first, so a tagged event
     * never reaches isReportableCrash and never clears the expected-crash key.
     */
    private fun prepareEvent(event: SentryEvent): SentryEvent? {
        event.contexts.setDevice(createEmptyDevice())
        event.user = createPlaceholderUser()
        if (hasChEventTag(event) || isReportableCrash(event)) {
            return event
        } else {
            Timber.d("Event will not be sent: $event")
            return null
        }
    }

    private fun configureOptions(options: SentryAndroidOptions) {
        options.dsn = System.getProperty(SENTRY_DSN_PROPERTY) ?: ""
        // Sentry does not capture uncaught exceptions on its own, so crashes only reach it through
        // explicit captures such as sendCrash.
        options.isEnableUncaughtExceptionHandler = false
        options.tracesSampleRate = 1.0
        // Routes each event through prepareEvent before it is sent. The hint argument is ignored.
        options.setBeforeSend {
                event, _ ->
            prepareEvent(event)
        }
    }

    /**
     * A null event.throwable counts as not a crash. A match calls ExpectedCrash.setKey(null), so
     * checking an event clears the stored key.
     */
    fun isReportableCrash(event: SentryEvent): Boolean {
        val isCrash = event.throwable?.let {
            ExpectedCrash.matches(crashKey(it))
        } ?: false
        if (isCrash) {
            ExpectedCrash.setKey(null)
        }
        return isCrash
    }

    fun hasChEventTag(event: SentryEvent): Boolean {
        return event.getTag("CH_UX") != null
    }

    /**
     * Any Throwable from the SDK is logged and swallowed, so a reporting failure never propagates
     * to the caller.
     */
    fun sendCrash(throwable: Throwable) {
        Timber.d("Send crash to sentry $throwable")
        try {
            Sentry.captureException(throwable)
        } catch (e: Throwable) {
            Timber.e(e, "Sentry sendMessage failed")
        }

    }

    /**
     * Builds an INFO-level event and sets CH_UX to the category id, which lets prepareEvent send
     * it. Each detail entry goes through the same setTag call after the category value. Failures are
     * logged and swallowed, as in sendCrash.
     */
    fun logEvent(chEvent: ChEvent) {
        val category = chEvent.category
        val analyticsEvent = chEvent.event
        try {
            Timber.d("Log sentry ${category.label} ${analyticsEvent.title} ${analyticsEvent.detail} ${analyticsEvent.name}")
            val sentryEvent = SentryEvent()
            val user = Message()
            user.message = analyticsEvent.title
            sentryEvent.message = user
            sentryEvent.level = SentryLevel.INFO
            sentryEvent.setTag("CH_UX", category.id)
            chEvent.details.entries.forEach {
                (key,value) ->  Timber.d("\tlog sentry with event detail: $key $value")
                sentryEvent.setTag(key, value)
            }

            Sentry.captureEvent(sentryEvent)
        } catch (e: Throwable) {
            Timber.e(e, "Sentry sendMessage failed")
        }
    }


    /**
     * Every call after the first returns the first outcome. initialized becomes true even when
     * init throws, so a failed init is not retried and later calls keep returning false.
     */
    fun initialize(application: Application): Boolean {
        synchronized(initLock) {
            if (!initialized) {
                val sentryDsn = System.getProperty(SENTRY_DSN_PROPERTY) ?: ""
                initSucceeded = try {
                    SentryAndroid.init(application) {
                        configureOptions(it)
                    }
                    true
                } catch (e: Throwable) {

                    // The blank check only adds a hint to the log. The failure is logged and false
                    // is returned either way.
                    if (sentryDsn.isBlank()) {
                        Timber.d("Likely developer error: Sentry DSN not set, need a secrets.properties value for dev_sentry_dsn")
                    }
                    Timber.e(e, "Sentry init failed")
                    false
                }
                initialized = true
            }

            return initSucceeded
        }
    }
}
