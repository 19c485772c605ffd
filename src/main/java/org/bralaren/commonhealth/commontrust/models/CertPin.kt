/*
 * One certificate pin of a data source gateway: the host it applies to and the pin, in OkHttp's
 * "sha256/<base64>" form.
 */
package org.bralaren.commonhealth.commontrust.models

data class CertPin(val host: String, val pin: String)
