/*
 * Flattens FHIR Parameters resources from the DSTU2, DSTU3 and R4 models into string name/value
 * pairs, or into a map. The IBaseParameters entry point picks the version-specific extension by
 * runtime type and throws UnsupportedResourceType for any other class. Each version keeps only the
 * parameters that have both a name and a primitive or Attachment value, and decodes attachment
 * bytes as UTF-8. invokeSafely turns a NullPointerException into null, which drops that entry, or
 * the whole result if the list cannot be read.
 */
package org.bralaren.android.phr.data.fhir.util

import org.hl7.fhir.dstu2.model.Parameters
import org.hl7.fhir.instance.model.api.IBaseParameters

@Throws(ResourceException.UnsupportedResourceType::class)
fun IBaseParameters.toMap(): Map<String, String>? = toPairs()?.toMap()

fun Parameters.toPairs(): List<Pair<String, String>>? {
  return invokeSafely { parameter }?.mapNotNull { pmc ->
    invokeSafely { if (pmc.hasName()) pmc.name else null }?.let { k ->
      invokeSafely {
        if (pmc.hasValue()) {
          when {
            pmc.value.isPrimitive -> invokeSafely { pmc.value?.primitiveValue() }
            // An Attachment without data makes the String constructor throw a
            // NullPointerException, so the enclosing invokeSafely yields null and the entry is
            // skipped.
            pmc.value.fhirType() == "Attachment" -> castToAttachment(pmc.value)?.let { String(it.data, Charsets.UTF_8) }
            else -> null
          }
        } else null
      }?.let { v -> k to v }
    }
  }
}

fun org.hl7.fhir.dstu3.model.Parameters.toPairs(): List<Pair<String, String>>? {
  return invokeSafely { parameter }?.mapNotNull { pmc ->
    invokeSafely { if (pmc.hasName()) pmc.name else null }?.let { k ->
      invokeSafely {
        if (pmc.hasValue()) {
          when {
            pmc.value.isPrimitive -> invokeSafely { pmc.value?.primitiveValue() }
            pmc.value.fhirType() == "Attachment" -> castToAttachment(pmc.value)?.let { String(it.data, Charsets.UTF_8) }
            else -> null
          }
        } else null
      }?.let { v -> k to v }
    }
  }
}

@Throws(ResourceException.UnsupportedResourceType::class)
fun IBaseParameters.toPairs(): List<Pair<String, String>>? =
  when (this) {
    is Parameters -> toPairs()
    is org.hl7.fhir.dstu3.model.Parameters -> toPairs()
    is org.hl7.fhir.r4.model.Parameters -> toPairs()
    else -> throw ResourceException.UnsupportedResourceType(this.javaClass.name)
  }

fun org.hl7.fhir.r4.model.Parameters.toPairs(): List<Pair<String, String>>? {
  return invokeSafely { parameter }?.mapNotNull { pmc ->
    invokeSafely { if (pmc.hasName()) pmc.name else null }?.let { k ->
      invokeSafely {
        if (pmc.hasValue()) {
          when {
            pmc.value.isPrimitive -> invokeSafely { pmc.value?.primitiveValue() }
            pmc.value.fhirType() == "Attachment" -> castToAttachment(pmc.value)?.let { String(it.data, Charsets.UTF_8) }
            else -> null
          }
        } else null
      }?.let { v -> k to v }
    }
  }
}
