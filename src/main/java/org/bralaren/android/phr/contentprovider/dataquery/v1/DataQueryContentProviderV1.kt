/*
 * Serves data queries by checking the authority, pulling three required query parameters and
 * handing them to a model built lazily from the worker factory. It blocks until that suspend call
 * returns the cursor, and every other provider operation does nothing.
 */
package org.bralaren.android.phr.contentprovider.dataquery.v1

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.viewmodel.WorkerFactoryProvider

/**
 * Content provider through which other apps run data queries, given an identifier and a
 * signed token as query parameters.
 */
class DataQueryContentProviderV1 : ContentProvider() {
    companion object {
        /**
         * The incoming URI authority must match this exactly, or query returns null.
         */
        val authority = "org.bralaren.android.phr.dataquerycontentproviderv1"
    }

    /**
     * Built on the first query rather than in onCreate, so its construction cost and any failure
     * show up on the first request.
     */
    private val service by lazy {
        WorkerFactoryProvider.getWmFactory(this)
            .create(DataQueryContentProviderModelV1::class.java)
    }

    override fun onCreate(): Boolean { return true }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // A foreign authority gives a null cursor, not an error.
        if (uri.authority != authority) return null

        // A missing parameter trips !! and a bad id fails parsing. Either way any Throwable
        // becomes BadRequest, as with a URI that lacks token_signature.
        val (identifier, token, tokenSignature) = try {
            Triple(
                Identifier.parse<DataQueryRequestLog>(uri.getQueryParameter("id")!!),
                uri.getQueryParameter("token")!!,
                uri.getQueryParameter("token_signature")!!,
            )
        } catch (e: Throwable) {
            throw InterappException.BadRequest("Invalid query parameters")
        }

       // runBlocking holds the calling thread until the request finishes.
       return runBlocking { service.processDataQueryRequest(identifier, token, tokenSignature) }
    }

    /**
     * Type lookup, insert, delete and update store nothing and answer null or 0.
     */
    override fun getType(uri: Uri): String? { return null }

    override fun insert(uri: Uri, values: ContentValues?): Uri? { return null }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int { return 0 }
}
