/*
 * Builds a Google Wallet generic-object JSON for an IPS SHL card. It gathers strings from app
 * resources and the summary, wraps them in the wallet model types and serializes each with kotlinx
 * Json. The pieces are then spliced into one template string along with the object ID, class ID
 * and background colour. The SHL link becomes a QR barcode, the viewer link and app link become
 * link-module entries, and the summary's dates become the valid-time interval. Finally the
 * template is parsed back into a JsonObject.
 */
package org.bralaren.android.phr.data.wallet.google.shl

import android.app.Activity
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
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
import org.bralaren.android.phr.data.wallet.google.GoogleWalletTimeInterval
import org.bralaren.android.phr.data.wallet.google.dateutil.GoogleWalletDateUtil
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

/**
 * Specialized handler for calling app IPS cards.
 */
class IPSGooglePayloadHandler : GooglePayloadHandler() {

    /**
     * Creates a JSON Payload from the provided shlCardSummary.
     * @param activity - activity where the payload is associated (required for referencing app name and strings)
     * @param shlCardSummary - SHLCardSummary representing the data to save
     * @param viewerLink - viewer link to include in the payload
     * @param googlePayIssuerId - Google Wallet issuer ID provided by Google
     *
     * @return the populated JSON payload for the SHLCardSummary object provided.
     */
    override fun buildPayload(
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String,
        googlePayIssuerId: String
    ): JsonObject {

        // error throws IllegalStateException, which is not an ExternalWalletException, so a caller
        // that catches only that type does not catch it.
        if (shlCardSummary.type != SHLType.IPS) {
            error("This handler only supports IPS cards")
        }

        // Google Wallet object ID
        val shlObjectId: String = googlePayIssuerId + "." + shlCardSummary.id

        // App name
        val viewAppName = activity.getString(R.string.app_name)
        // Default logo: the URL of the app's logo on the Google Play store
        val defaultLogoImgUrl = resolveLogoUrl("https://play-lh.googleusercontent.com/Q827MSDxlAHw2CVzoP_cUy_uruWo-T-43Ordfj934Fi6DJetRbdrJU6GuTRCjl4kCeg=w480-h960-rw")
        // The default URL passed to resolveLogoUrl above starts with "http", so it comes back
        // unchanged. That logo, described by the app name, becomes the image of the app-link
        // entry.
        val logoURL = GoogleWalletCardPayloadLogoSourceUri(viewAppName, defaultLogoImgUrl)
        val defaultImageHeader = GoogleWalletCardPayloadLogo(logoURL)
        // App name - localized - only English for now!
        val appNameLocalized = GoogleWalletLocalizedString.create("en-US",activity.getString(R.string.app_name))

        // App Links - App
        val viewInAppLinkLabel = activity.getString(R.string.app_name)
        // The same app-link resource also fills the "View in App" entry of the links module, so
        // both open the same target.
        val viewInAppLink = activity.getString(R.string.shl_app_link)
        val viewAppLinkUri = GoogleWalletCardPayloadUri(viewInAppLinkLabel, viewInAppLink)
        val viewAppTarget = GoogleWalletCardPayloadAppTarget(viewAppLinkUri)
        // The localized app name serves as both the title and the description of this entry.
        val viewAppLinkInfo = GoogleWalletCardPayloadAppLinkInfo(
            appLogoImage = defaultImageHeader,
            description = appNameLocalized,
            title = appNameLocalized,
            appTarget = viewAppTarget)
        val appLinkData = GoogleWalletCardPayloadAppLinks.fromSingleInfo(viewAppLinkInfo)

        // Issuer image header
        val headerImageUrl = resolveLogoUrl(shlCardSummary.logoUrl ?: defaultLogoImgUrl)

        // The summary's logoUrl is used when present and starting with "http"; a null logo, or one
        // like "logo.png", ends up as the default logo URL.
        val imageHeader = GoogleWalletCardPayloadLogo(
            GoogleWalletCardPayloadLogoSourceUri(
                activity.getString(R.string.card_logo_description),
                headerImageUrl
            )
        )

        // Display the SHL as a QR code Google Wallet barcode
        val linkBarcode = GoogleWalletCardPayloadBarcode("QR_CODE", shlCardSummary.shlLink)

        // The title
        val title = GoogleWalletLocalizedString.create("en-US", shlCardSummary.title)

        // The subheader
        val explanation =
            GoogleWalletLocalizedString.create("en-US", activity.resources.getString(R.string.provide_link_to_lab))

        // The header
        val cardTitleString = GoogleWalletLocalizedString.create("en-US",shlCardSummary.description)

        // The issuer
        val issuer = shlCardSummary.issuer
        // The "Issuer" label is fixed English text, while the share-note label comes from
        // resources.
        val cardIssuerItem = GoogleWalletTextModuleItem("left", "Issuer", issuer)

        // What to share
        val shareNoteTitle = activity.resources.getString(R.string.what_to_share)
        // The description fills both the card header and this text-module body.
        val shareNote = shlCardSummary.description
        val textModuleItem =
            GoogleWalletTextModuleItem("left", shareNoteTitle, shareNote)

        // Dates
        val validTimeInterval = GoogleWalletDateUtil.createTimeInterval(shlCardSummary)

        // Links
        val linkData =
            """{
            "uris": [
                {
                    "uri": ${JsonPrimitive(viewerLink)},
                    "description": "View Card",
                    "id": "viewer_link"
                },
                {
                    "uri": "${activity.getString(R.string.shl_app_link)}",
                    "description": "View in App",
                    "id": "viewer_app"
                },
                {
                    "uri": "https://www.health-app.example/international-patient-summary",
                    "description": "About Patient Summary",
                    "id": "ch_website"
                }]}"""

        // The default Json instance both encodes each piece and parses the finished template.
        // Encoding with explicit serializers yields JSON text that can be pasted directly as a
        // value in the template. The links block above inserts viewerLink through JsonPrimitive,
        // whose text form is a quoted, escaped JSON string.
        val json = Json
        val logoString = json.encodeToString(GoogleWalletCardPayloadLogo.serializer(), imageHeader)
        val cardTitleStringString = json.encodeToString(GoogleWalletLocalizedString.serializer(), cardTitleString)
        val linkBarcodeString = json.encodeToString(GoogleWalletCardPayloadBarcode.serializer(), linkBarcode)
        val explanationString = json.encodeToString(GoogleWalletLocalizedString.serializer(), explanation)
        val validTimeIntervalString =
            json.encodeToString(GoogleWalletTimeInterval.serializer(), validTimeInterval)
        val textModuleItemString =
            json.encodeToString(GoogleWalletTextModuleItem.serializer(), textModuleItem)
        val cardIssuerItemString =
            json.encodeToString(GoogleWalletTextModuleItem.serializer(), cardIssuerItem)
        // This string holds the encoded app-link data and fills the "appLinkData" key in the
        // template below.
        val logoURLString =
            json.encodeToString(GoogleWalletCardPayloadAppLinks.serializer(), appLinkData)

        // The object ID is the issuer ID, a dot and the card id, so "123" and "abc" give
        // "123.abc". It is written through JsonPrimitive, so it arrives quoted and escaped. The
        // classId appends a fixed suffix to the issuer ID. textModulesData lists the share note
        // first and then the issuer item.
        val payloadString =
            """{
            "genericObjects": [
              {
                "id": ${JsonPrimitive(shlObjectId)},
                "classId": "$googlePayIssuerId.IPSSMARTHealthLinkProd1",
                "genericType": "GENERIC_TYPE_UNSPECIFIED",
                "hexBackgroundColor": "#D1C9FF",
                "logo": $logoString,
                "cardTitle": ${json.encodeToString(GoogleWalletLocalizedString.serializer(), title)},
                "subheader": $explanationString,
                "header": $cardTitleStringString,
                "barcode": $linkBarcodeString,
                "validTimeInterval": $validTimeIntervalString,
                "textModulesData": [
                  $textModuleItemString,
                  $cardIssuerItemString
                ],
                "linksModuleData": $linkData,
                "appLinkData": $logoURLString
              }
            ]
          }"""

        // Parsing checks the whole assembled template, so a malformed piece throws here instead of
        // producing a partial object.
        return json.decodeFromString(JsonObject.serializer(), payloadString)
    }
}
