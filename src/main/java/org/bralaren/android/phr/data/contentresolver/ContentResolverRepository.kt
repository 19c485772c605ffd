/*
 * Declares reads of a content URI as a PDF renderer, a decoded bitmap or text, each with an
 * optional size limit. The sealed ContentResolverException lets callers tell five failures apart:
 * a URI that cannot be opened, an unknown length, a length over the limit, content that does not
 * decode, and a decode that rejects its options.
 */
package org.bralaren.android.phr.data.contentresolver

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri

import java.io.IOException

/**
 * ContentResolverRepository
 * 
 * A repository that provides a set of convenience methods for reading data from a content
 * resolver URI.
 */
interface ContentResolverRepository {
    /**
     * openPdfRenderer
     *
     * Returns a PDF renderer for the given URI, or throws an exception
     */
    @Throws(
        IOException::class,
        ContentResolverException.InvalidURI::class,
        ContentResolverException.MaxLengthExceeded::class,
        ContentResolverException.UnknownLength::class
    )
    fun openPdfRenderer(context: Context, uri: Uri, maxSize: Int?): PdfRenderer

    /**
     * decodeBitmap
     *
     * Returns a Bitmap instance decoded from the given URI
     */
    @Throws(
        ContentResolverException.InvalidFile::class,
        ContentResolverException.InvalidOptions::class,
        ContentResolverException.InvalidURI::class,
        ContentResolverException.MaxLengthExceeded::class,
        ContentResolverException.UnknownLength::class
    )
    /**
     * The return type is nullable, but DefaultContentResolverRepository narrows it to Bitmap and
     * throws InvalidFile instead of returning null.
     */
    fun decodeBitmap(context: Context, uri: Uri, maxSize: Int?): Bitmap?

    /**
     * readTextFromUri
     * 
     * Reads text from the provided URI, throwing an exception if an error occurs
     * while reading it.
     */
    @Throws(
        IOException::class,
        ContentResolverException.InvalidURI::class,
        ContentResolverException.MaxLengthExceeded::class,
        ContentResolverException.UnknownLength::class
    )
    /**
     * maxLength defaults to null, and in DefaultContentResolverRepository null skips the size
     * check entirely.
     */
    fun readTextFromUri(context: Context, uri: Uri, maxLength: Int? = null): String

    /**
     * UnknownLength and MaxLengthExceeded always pass a null cause, because they come from
     * comparing a reported length rather than from a caught exception.
     */
    sealed class ContentResolverException(message: String, cause: Throwable?): Exception(message, cause) {
        class InvalidURI(message: String, cause: Throwable?): ContentResolverException(message, cause)
        class UnknownLength(message: String): ContentResolverException(message, null)
        class MaxLengthExceeded(message: String): ContentResolverException(message, null)
        class InvalidFile(message: String, cause: Throwable?): ContentResolverException(message, cause)
        class InvalidOptions(message: String, cause: Throwable?): ContentResolverException(message, cause)
    }
}
