package org.bralaren.android.common.supportserviceclients

import o1.f.a.h
import o1.f.a.m
import o1.f.a.r
import o1.f.a.u

class ServiceCallback_ErrorResponseJsonAdapter(moshi: u) :
    h<ServiceCallback.ErrorResponse>() {
    /**
     * V returns 0 and 1 in this name order; reorder the names and the when branches together.
     */
    private val options: m.a = m.a.a("error", "detail")
    private val nullableStringAdapter: h<String?> = moshi.f(String::class.java, emptySet(), "error")
    override fun a(reader: m): ServiceCallback.ErrorResponse {
        var error: String? = null
        // A name absent from the JSON leaves its field null.
        var detail: String? = null
        reader.d()
        while (reader.j()) {
            when (reader.V(options)) {
                // A repeated name overwrites the earlier value.
                0 -> error = nullableStringAdapter.a(reader)
                1 -> detail = nullableStringAdapter.a(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.X()
                    reader.Y()
                }
            }
        }
        reader.i()
        return ServiceCallback.ErrorResponse(error, detail)
    }

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("ServiceCallback.ErrorResponse").append(')')
        }

    override fun g(writer: r, value: ServiceCallback.ErrorResponse?) {
        // Only the object itself must be non-null; null fields are still written.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.t("error")
        nullableStringAdapter.g(writer, value.error)
        writer.t("detail")
        nullableStringAdapter.g(writer, value.detail)
        writer.r()
    }
}
