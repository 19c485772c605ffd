/*
 * Builds the JSON for a Google Wallet generic pass that carries a SMART Health Link insurance
 * card. Display pieces are built from the card summary and string resources, and each one is
 * serialized to JSON text on its own. That text is spliced into a raw string template, which is
 * then parsed back into a JsonObject.
 */
package org.bralaren.android.phr.data.wallet.google.shl

import kotlinx.serialization.json.Json
import android.app.Activity
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import kotlinx.serialization.json.JsonObject
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadAppLinkInfo
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadAppLinks
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadAppTarget
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadBarcode
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadLogo
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadLogoSourceUri
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadUri
import org.bralaren.android.phr.data.wallet.google.GoogleWalletLocalizedString
import org.bralaren.android.phr.data.wallet.google.GoogleWalletTextModuleItem

/**
 * The Payer variant of GooglePayloadHandler, which supplies only the buildPayload override and
 * uses the inherited resolveLogoUrl for every logo.
 */
class PayerGooglePayloadHandler : GooglePayloadHandler() {

    override fun buildPayload (
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String,
        googlePayIssuerId: String
    ): JsonObject {
        // The object id is the issuer id and the card id joined by a dot; for example, issuer
        // "3388" and card "abc" give "3388.abc". The classId below uses the same issuer prefix.
        val objectId = "$googlePayIssuerId.${shlCardSummary.id}"
        // This fixed app icon serves as the app-link logo and as the header logo when the card has
        // none.
        val iconUrl = "https://play-lh.googleusercontent.com/Q827MSDxlAHw2CVzoP_cUy_uruWo-T-43Ordfj934Fi6DJetRbdrJU6GuTRCjl4kCeg=w480-h960-rw"
        val logo = GoogleWalletCardPayloadLogo(
            GoogleWalletCardPayloadLogoSourceUri(
                activity.getString(R.string.app_name),
                resolveLogoUrl(iconUrl)
            )
        )
        // The same localized app name serves as title and description of the app link
        val appName = GoogleWalletLocalizedString.create(
            "en-US",
            activity.getString(R.string.app_name)
        )
        // Exactly one app link is produced, and its target is the app's base URL resource.
        val appLinks = GoogleWalletCardPayloadAppLinks.fromSingleInfo(
            GoogleWalletCardPayloadAppLinkInfo(
                logo,
                appName,
                appName,
                GoogleWalletCardPayloadAppTarget(
                    GoogleWalletCardPayloadUri(
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.app_base_url)
                    )
                )
            )
        )
        // The card's own logo wins; when logoUrl is null, the app icon is used instead.
        val logoUrl = shlCardSummary.logoUrl ?: iconUrl
        val header = GoogleWalletCardPayloadLogo(
            GoogleWalletCardPayloadLogoSourceUri(
                activity.getString(R.string.gpay_shl_card_header_logo_desc),
                resolveLogoUrl(logoUrl)
            )
        )
        // The QR code encodes shlCardSummary.shlLink, not viewerLink, so a scan yields the health
        // link itself.
        val barcode = GoogleWalletCardPayloadBarcode("QR_CODE", shlCardSummary.shlLink)
        val cardTitle = GoogleWalletLocalizedString.create(
            "en-US",
            activity.resources.getString(R.string.gpay_shl_card_title)
        )
        val subheader = GoogleWalletLocalizedString.create(
            "en-US",
            activity.getString(R.string.gpay_shl_card_subheader)
        )
        val headerValue = GoogleWalletLocalizedString.create(
            "en-US",
            shlCardSummary.displayName
        )
        val issuer = GoogleWalletTextModuleItem(
            "left",
            "Issuer",
            shlCardSummary.issuer
        )

        // A null planName shows as the literal "No Plan Name"; issuer is shown exactly as given.
        val plan = GoogleWalletTextModuleItem(
            "left",
            "Plan",
            shlCardSummary.planName ?: "No Plan Name"
        )

        // This links module is raw JSON text, not a serialized object, so viewerLink and the base
        // URL are inserted into it as they stand. The three ids name the entries within the
        // module.
        val linksModuleData = """{
            "uris": [
                {
                    "uri": "$viewerLink",
                    "description": "View Insurance Card",
                    "id": "viewer_link"
                },
                {
                    "uri": "${activity.getString(R.string.app_base_url)}",
                    "description": "View in App",
                    "id": "viewer_app"
                },
                {
                    "uri": "https://www.mediwallet.example",
                    "description": "About MediWallet",
                    "id": "ch_website"
                }]}"""
        // Each value is encoded to a standalone JSON string so that it can be dropped unquoted
        // into the template below.
        val codec = Json.Default
        val logoJson = codec.encodeToString(GoogleWalletCardPayloadLogo.serializer(), header)
        val cardTitleJson = codec.encodeToString(GoogleWalletLocalizedString.serializer(), cardTitle)
        val subheaderJson = codec.encodeToString(GoogleWalletLocalizedString.serializer(), subheader)
        val headerJson = codec.encodeToString(GoogleWalletLocalizedString.serializer(), headerValue)
        val barcodeJson = codec.encodeToString(GoogleWalletCardPayloadBarcode.serializer(), barcode)
        val issuerJson = codec.encodeToString(GoogleWalletTextModuleItem.serializer(), issuer)
        val planJson = codec.encodeToString(GoogleWalletTextModuleItem.serializer(), plan)
        // Only one generic object is emitted, and its classId is fixed per issuer. The app links
        // are encoded inline here rather than held in a separate variable.
        val fullPayload = """{
            "genericObjects": [
              {
                "id": "$objectId",
                "classId": "${googlePayIssuerId}.GenericSMARTHealthLinkProd3",
                "genericType": "GENERIC_TYPE_UNSPECIFIED",
                "hexBackgroundColor": "#7CE0FF",
                "logo": $logoJson,
                "cardTitle": $cardTitleJson,
                "subheader": $subheaderJson,
                "header": $headerJson,
                "barcode": $barcodeJson,
                "textModulesData": [
                  $issuerJson,
                  $planJson
                ],
                "linksModuleData": $linksModuleData,
                "appLinkData": ${codec.encodeToString(GoogleWalletCardPayloadAppLinks.serializer(), appLinks)}
              }
            ]
          }"""
        // Parsing the assembled text turns the template into a structured JsonObject, which is the
        // form callers receive.
        return codec.decodeFromString(JsonObject.serializer(), fullPayload)
    }

}
