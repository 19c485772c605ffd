/*
 * Marker type shared by every API response; it declares no members.
 */
package org.bralaren.android.phr.data.mhealth.fetch.responses

interface BaseMHealthAPIResponse
