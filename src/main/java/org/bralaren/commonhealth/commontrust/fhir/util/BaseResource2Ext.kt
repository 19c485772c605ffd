/*
 * Keeps one file-private date formatter in the default locale's default date style.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import java.text.DateFormat

private val dateFormat = DateFormat.getDateInstance()
