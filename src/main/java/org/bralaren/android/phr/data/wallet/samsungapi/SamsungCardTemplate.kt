/*
 * Holds one card definition as a JSON text template, where names in braces such as {refId}, {name}
 * and {viewerLink} mark values to be filled in by text replacement. The only member is the private
 * template string, and the class itself has an empty companion object.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

class SamsungCardTemplate {

    /**
     * trimIndent strips only the blank first and last lines here, because the opening brace starts
     * at column zero and sets the common indent to zero. {createdAt}, {updatedAt} and {issuedDate}
     * are not quoted, so they must be replaced with numbers for the result to parse as numeric
     * values. {appLinkData} appears twice, so every occurrence has to be replaced. The noticeDesc
     * and providerViewLink values are JSON text placed inside JSON strings, with escaped quotes.
     */
    private var template = """
{
  "card": {
    "type": "generic",
    "subType": "others",
    "data": [
      {
        "refId": "{refId}",
        "createdAt": {createdAt},
        "updatedAt": {updatedAt},
        "language": "en",
        "attributes": {
          "title": "Digital Insurance Card",
          "subtitle": "Subtitle here",
          "bgColor": "#1380e5",
          "text1": "{name}",
          "text2": "{issuer}",
          "text3": "{planName}",
          "startDate": {issuedDate},
          "fontColor": "light",
          "image1": "https://play-lh.googleusercontent.com/ZnFa1roZ7hpv9j-jIAcBjmjuDl2x-FnuwTE0OYvbbcwvf5VPzOQQiKBXGK7d-APTvag=w240-h480-rw",
          "image1.darkUrl": "https://play-lh.googleusercontent.com/ZnFa1roZ7hpv9j-jIAcBjmjuDl2x-FnuwTE0OYvbbcwvf5VPzOQQiKBXGK7d-APTvag=w240-h480-rw",
          "image1.lightUrl": "https://play-lh.googleusercontent.com/ZnFa1roZ7hpv9j-jIAcBjmjuDl2x-FnuwTE0OYvbbcwvf5VPzOQQiKBXGK7d-APTvag=w240-h480-rw",
          "serial1.value": "{viewerLink}",
          "serial1.serialType": "QRCODE",
          "serial1.ptFormat": "QRCODE",
          "serial1.ptSubFormat": "QR_CODE",
          "noticeDesc": "{\"count\": 0,\"info\": []}",
          "providerViewLink":
            "{\"count\":2,\"info\":[{\"link\":\"{appLinkData}\",\"type\":\"app\",\"text\":\"View in App\"},{\"link\":\"{webLink}\",\"type\":\"web\",\"text\":\"About CommonHealth\"}]}",
          "appLinkData":"{appLinkData}",
          "appLinkLogo":"https://play-lh.googleusercontent.com/ZnFa1roZ7hpv9j-jIAcBjmjuDl2x-FnuwTE0OYvbbcwvf5VPzOQQiKBXGK7d-APTvag=w240-h480-rw",
          "appLinkName":"Common Health",
          "providerName": "Common Health"
        }
      }
    ]
  }
}
    """.trimIndent()

    /** The template with every {key} of values replaced by its value, escaped for JSON. */
    internal fun fill(values: Map<String, String>): String =
        values.entries.fold(template) { text, (key, value) ->
            text.replace("\\\"{$key}\\\"", "\\\"" + escapeJson(escapeJson(value)) + "\\\"")
                .replace("{$key}", escapeJson(value))
        }

    private fun escapeJson(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * Empty companion object, which lets extension members be declared on the class itself.
     */
    companion object
}
