/*
 * One barcode as the scanner read it: plain text, or a URL. The handlers pick the barcodes they
 * accept by this type.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner

sealed class ScannedBarcode {
    data class Text(val text: String) : ScannedBarcode()
    data class URL(val url: String) : ScannedBarcode()
}
