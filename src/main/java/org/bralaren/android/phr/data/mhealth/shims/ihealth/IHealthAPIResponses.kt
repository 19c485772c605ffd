/*
 * Cleans up next-page links from iHealth responses. Links are percent-decoded and kept only if
 * they are non-blank web URLs.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import android.util.Patterns

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import timber.log.Timber

/**
 * Decodes this URL, returning null unless the result is a non-blank web URL.
 */
fun String.normalizeUrl(): String? = decodeWebUrl()

private fun String.decodeWebUrl() =
    try {
        URLDecoder.decode(this, "utf-8")
    } catch (e: UnsupportedEncodingException) {
        Timber.e(e, "Malformed IHealth URL: $this")
        null
    } catch (e: IllegalArgumentException) {
        Timber.e(e, "Malformed IHealth URL: $this")
        null
    }.takeUnless { it.isNullOrBlank() || !Patterns.WEB_URL.matcher(it).matches() }
