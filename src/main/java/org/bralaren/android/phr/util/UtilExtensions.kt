/*
 * Kotlin forms of the util package's Java facades (AppInfoKt, CharArraysKt, FlowableExtensionsKt,
 * GlideUtilsKt, ScopeCodesKt, TextViewBoldKt, DateExtensionsKt, DateConversionsKt), so Kotlin code
 * can import them as top-level and extension functions. Each one calls the Java method.
 */
package org.bralaren.android.phr.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import io.reactivex.Flowable
import java.util.Date
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * The nullable result of the Java method reaches the caller unchanged, so callers must handle a
 * missing icon or name.
 */
fun Context.getAppIcon(appId: String): Drawable? = AppInfoKt.getAppIcon(this, appId)

fun Context.getAppName(appId: String): String? = AppInfoKt.getAppName(this, appId)

fun Context.isAppInstalled(appId: String): Boolean = AppInfoKt.isAppInstalled(this, appId)

fun CharArray.clear() = CharArraysKt.clear(this)

fun <T> Flowable<T>.filterConsecutiveDuplicates(): Flowable<T> =
    FlowableExtensionsKt.filterConsecutiveDuplicates(this)

fun getGlideManager(context: Context): AppRequestManager = GlideUtilsKt.getGlideManager(context)

fun Scope.getAllowedCodes(): Set<Code> = ScopeCodesKt.getAllowedCodes(this)

fun TextView.setBoldedText(text: String, boldedText: String) =
    TextViewBoldKt.setBoldedText(this, text, boldedText)

fun Date.plusMinutes(minutes: Long): Date = DateExtensionsKt.plusMinutes(this, minutes)

/**
 * The default zone is read when each call is made, so the device's current zone applies and a
 * later change of zone changes the result for the same Date.
 */
fun Date.toLocalDate(zone: ZoneId = ZoneId.systemDefault()): LocalDate =
    DateExtensionsKt.toLocalDate(this, zone)

/**
 * Takes the same call-time default zone as toLocalDate, so both conversions of one Date use one
 * zone unless a caller passes different zones.
 */
fun Date.toLocalDateTime(zone: ZoneId = ZoneId.systemDefault()): LocalDateTime =
    DateExtensionsKt.toLocalDateTime(this, zone)

/**
 * Defaults to the device's zone at call time, the same zone the Date conversions above use, so
 * code that leaves every zone at its default converts both ways through one zone.
 */
fun LocalDate.toDate(zoneId: ZoneId = ZoneId.systemDefault()): Date =
    DateConversionsKt.toDate(this, zoneId)
