/*
 * Posts IPS store and delete requests as JSON to the /create and /delete endpoints under baseURL
 * through HTTPService. storeIPS builds its body with IPSMessageUtil and parses the reply into a
 * CreateSHLResponse, while deleteIPS sends only an id. The two report failures differently: store
 * errors become SHLError types and delete errors become IPSStoreException.
 */
package org.bralaren.android.phr.service.ips

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.json.JSONObject
import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.fhir.ips.CreateSHLResponse
import org.bralaren.android.phr.data.fhir.ips.store.IPSStoreRemoteRepository
import org.bralaren.android.phr.ui.shl.SHLError

import timber.log.Timber

class IPSStoreHTTPClient(private val baseURL: String, private val httpService: HTTPService) : IPSStoreRemoteRepository {
    private fun createUrl(): String {
        return baseURL + "/create"
    }

    private fun deleteUrl(): String {
        return baseURL + "/delete"
    }

    // Translates HTTP service failures into SHL errors; other throwables pass through unchanged.
    private fun mapError(throwable: Throwable): Throwable {
        var mapped = throwable
        if (mapped is HTTPServiceException.ConnectionError) {
            mapped = SHLError.ConnectionError(mapped)
        } else if (mapped is HTTPServiceException.EmptyResponse) {
            mapped = SHLError.EmptyResponse(mapped)
        } else if (mapped is HTTPServiceException.OtherError) {
            mapped = SHLError.OtherError(mapped)
        } else if (mapped is HTTPServiceException.SerializationError) {
            mapped = SHLError.SerializationError(mapped)
        } else if (mapped is HTTPServiceException.TimeoutException) {
            mapped = SHLError.TimeoutError(mapped)
        } else if (mapped is HTTPServiceException.UnknownHostError) {
            mapped = SHLError.UnknownHostError(mapped)
        } else if (mapped is HTTPServiceException.UnsuccessfulRequest) {
            mapped = SHLError.UnsuccessfulRequest(mapped)
        }
        return mapped
    }

    override suspend fun deleteIPS(ipsId: String): Boolean {
        val json = IPSMessageUtil.toDeleteJson(ipsId)
        val url = deleteUrl()
        try {
            // The handler ignores the body and yields true, so any reply that reaches it counts as
            // deleted.
            return httpService.postJson(url, json.toString(), emptyMap()) { body: String ->
                Timber.d("Delete Received $body")
                true
            }
        } catch (t: Throwable) {
            // Unlike storeIPS, errors are not mapped to SHLError. Every throwable is wrapped in
            // IPSStoreException, with UnknownError used when it has no message.
            throw IPSStoreException(t.message ?: "UnknownError", t)
        }
    }

    override suspend fun storeIPS(bundle: IBaseBundle, passCode: String, expiresAtInMillSec: Long): CreateSHLResponse {
        val url = createUrl()
        // The body is built before the try, so a ClassCastException from a non-Resource bundle
        // escapes unmapped and unlogged.
        val json = IPSMessageUtil.toStoreJson(bundle, passCode, expiresAtInMillSec)
        try {
            // parseResponse runs inside the try, so a JSON error from a malformed reply is caught
            // too and passes through mapError unchanged.
            return httpService.postJsonLogged(url, json.toString(), emptyMap()) { response: String ->
                IPSMessageUtil.parseResponse(JSONObject(response))
            }

        } catch (t: Throwable) {
            val e = mapError(t)
            Timber.e(t, "Error occurs while requesting to store IPS: ${e.message}")
            throw mapError(e)
        }
    }
}
