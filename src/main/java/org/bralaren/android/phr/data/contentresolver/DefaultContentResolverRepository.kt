/*
 * Implements the content-URI reads through the Context's ContentResolver. When a limit is given,
 * each method first reads the length reported by an AssetFileDescriptor and rejects an unknown
 * length or one over the limit before reading any content. PDF and text reads then open a separate
 * descriptor or stream for the actual read, while bitmap decoding reuses the descriptor it
 * checked. A FileNotFoundException from the resolver and a null descriptor or stream both become
 * InvalidURI.
 */
package org.bralaren.android.phr.data.contentresolver

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

class DefaultContentResolverRepository : ContentResolverRepository {
    /**
     * openPdfRenderer
     *
     * Returns a PDF renderer for the given URI, or throws an exception
     */
    @Throws(
        IOException::class,
        ContentResolverRepository.ContentResolverException.InvalidURI::class,
        ContentResolverRepository.ContentResolverException.MaxLengthExceeded::class,
        ContentResolverRepository.ContentResolverException.UnknownLength::class
    )
    override fun openPdfRenderer(context: Context, uri: Uri, maxSize: Int?): PdfRenderer {
        // The extra descriptor is opened only when there is a limit. Without one, an unreadable
        // URI surfaces from the open further down.
        if (maxSize != null) {
            val lengthChecker = try {
                context.contentResolver.openAssetFileDescriptor(uri, "r") ?: throw ContentResolverRepository.ContentResolverException.InvalidURI("Null file descriptor", null)
            } catch (e: FileNotFoundException) {
                throw ContentResolverRepository.ContentResolverException.InvalidURI("File not found", e)
            }

            lengthChecker.use {
            // -1 is AssetFileDescriptor.UNKNOWN_LENGTH. A limit cannot be enforced against it, so
            // the call fails instead of reading.
            if (lengthChecker.length == -1L) {
                throw ContentResolverRepository.ContentResolverException.UnknownLength("The length is unknown")
            }

            // The limit is inclusive and compared as Long. For example, with maxSize 1000 a
            // reported length of 1000 passes and 1001 throws.
            if (lengthChecker.length > maxSize){
                throw ContentResolverRepository.ContentResolverException.MaxLengthExceeded("The reported length is ${lengthChecker.length}")
            }
            }
        }

        // This second open gets the ParcelFileDescriptor that PdfRenderer needs. An IOException
        // from the PdfRenderer constructor propagates unchanged, as the @Throws list declares.
        val fileDescriptor = try {
            context.contentResolver.openFileDescriptor(uri, "r") ?: throw ContentResolverRepository.ContentResolverException.InvalidURI("Null file descriptor", null)
        } catch (e: FileNotFoundException) {
            throw ContentResolverRepository.ContentResolverException.InvalidURI("File not found", e)
        }

        // The caller owns the returned renderer and is responsible for closing it.
        return PdfRenderer(fileDescriptor)
    }

    /**
     * decodeBitmap
     *
     * Returns a Bitmap instance decoded from the given URI
     */
    @Throws(
        ContentResolverRepository.ContentResolverException.InvalidFile::class,
        ContentResolverRepository.ContentResolverException.InvalidOptions::class,
        ContentResolverRepository.ContentResolverException.InvalidURI::class,
        ContentResolverRepository.ContentResolverException.MaxLengthExceeded::class,
        ContentResolverRepository.ContentResolverException.UnknownLength::class
    )
    override fun decodeBitmap(context: Context, uri: Uri, maxSize: Int?): Bitmap {
        // Unlike the other two methods, this descriptor is opened whether or not maxSize is set,
        // because the decode reads from it.
        val assetFileDescriptor = try {
            context.contentResolver.openAssetFileDescriptor(uri, "r") ?: throw ContentResolverRepository.ContentResolverException.InvalidURI("Null file descriptor", null)
        } catch (e: FileNotFoundException) {
            throw ContentResolverRepository.ContentResolverException.InvalidURI("File not found", e)
        }

        assetFileDescriptor.use {
        // If a max size is provided, ensure we don't try to decode sizes over the maximum
        if (maxSize != null) {
            // The same unknown-length rule applies here as in openPdfRenderer.
            if (assetFileDescriptor.length == -1L) {
                throw ContentResolverRepository.ContentResolverException.UnknownLength("The length is unknown")
            }

            if (assetFileDescriptor.length > maxSize) {
                throw ContentResolverRepository.ContentResolverException.MaxLengthExceeded("The reported length is ${assetFileDescriptor.length}")
            }
        }

        try {
            // decodeFileDescriptor returns null for data it cannot decode, and the elvis turns
            // that into InvalidFile. So this method never returns null, and InvalidFile is not
            // caught by the IllegalArgumentException handler below.
            return BitmapFactory.decodeFileDescriptor(assetFileDescriptor.fileDescriptor)?:
            throw ContentResolverRepository.ContentResolverException.InvalidFile("the file could not be decoded", null)
        } catch (e: java.lang.IllegalArgumentException) {
            // Only IllegalArgumentException from decoding is wrapped as InvalidOptions; other
            // exceptions propagate as they are.
            throw ContentResolverRepository.ContentResolverException.InvalidOptions("An error occurred decoding the file", e)
        }
        }
    }

    /**
     * readTextFromUri
     *
     * Reads text from the provided URI line by line, throwing an exception if an error occurs
     * while reading it.
     */
    @Throws(
        IOException::class,
        ContentResolverRepository.ContentResolverException.InvalidURI::class,
        ContentResolverRepository.ContentResolverException.MaxLengthExceeded::class,
        ContentResolverRepository.ContentResolverException.UnknownLength::class
    )
    override fun readTextFromUri(context: Context, uri: Uri, maxLength: Int?): String {
        // The length is checked before any text is read, with the same unknown-length and
        // inclusive-limit rules as the other methods.
        if (maxLength != null) {
            val lengthChecker = try {
                context.contentResolver.openAssetFileDescriptor(uri, "r") ?: throw ContentResolverRepository.ContentResolverException.InvalidURI("Null file descriptor", null)
            } catch (e: FileNotFoundException) {
                throw ContentResolverRepository.ContentResolverException.InvalidURI("File not found", e)
            }

            lengthChecker.use {
            if (lengthChecker.length == -1L) {
                throw ContentResolverRepository.ContentResolverException.UnknownLength("The length is unknown")
            }

            if (lengthChecker.length > maxLength){
                throw ContentResolverRepository.ContentResolverException.MaxLengthExceeded("The reported length is ${lengthChecker.length}")
            }
            }
        }

        val sb = StringBuilder()

        val inputStream = try {
            // A null stream from the resolver is treated the same as a missing file.
            context.contentResolver.openInputStream(uri) ?: throw ContentResolverRepository.ContentResolverException.InvalidURI("Null input stream", null)
        } catch (e: FileNotFoundException) {
            throw ContentResolverRepository.ContentResolverException.InvalidURI("File not found", e)
        }

        // The nested use blocks close both the reader and the stream, even when readLine throws.
        // Characters are decoded with the platform default charset.
        inputStream.use { stream ->
            BufferedReader(
                InputStreamReader(stream)
            ).use { reader ->
                var line: String? = reader.readLine()
                // readLine strips line terminators, and lines are appended with no separator. For
                // example, "a\nb\n" comes back as "ab", and empty content gives "".
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }
            }
        }

        return sb.toString()
    }
}
