/*
 * Defines the closed set of data kinds another app may be granted, and their JSON form. Every kind
 * is a singleton object under one of three sealed groups: clinical and payer FHIR resources, each
 * tied to FHIRRecordType values, and device measurements. The companion's factory sends DataType
 * itself to a Moshi polymorphic adapter keyed on a "data_type" label. That adapter in turn asks
 * the same factory for each concrete subtype and gets one that returns the singleton. resolve is a
 * separate lookup by group name and member name.
 */
package org.bralaren.android.common.interapp.scope

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import java.io.Serializable
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.InterappException

sealed class DataType: Serializable {
    abstract val resourceName: String

    /** Orders data types on screens that list them: by resource name. */
    fun sortKey(): String = resourceName

    /**
     * Builds a new Moshi on every call. The result is an object whose only key is the label, e.g.
     * {"data_type":"OMHealthResource.HeartRate"} for HeartRate, because the subtype adapter adds
     * nothing after the label.
     */
    fun toJson(): String {
        val moshi = Moshi.Builder().add(adapter).build()
        val jsonAdapter = moshi.adapter(DataType::class.java)
        return jsonAdapter.toJson(this)
    }
    /**
     * recordTypes lists the FHIR record types one kind covers, for example three for
     * MedicationResource.
     */
    abstract class FHIRResource(open val recordTypes: Array<FHIRRecordType>): DataType()
    sealed class ClinicalResource(recordTypes: Array<FHIRRecordType>): FHIRResource(recordTypes) {
        /**
         * Two clinical kinds count as equal when the hash codes of their resourceName match, and
         * hashCode uses that same name, so equal values hash alike.
         */
        override fun equals(other: Any?): Boolean = other is ClinicalResource && other.hashCode() == hashCode()

        override fun hashCode(): Int = resourceName.hashCode()

        object ImmunizationsResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.Immunizations)) {
            override val resourceName = "Immunizations"
        }

        /**
         * The only kind here that covers more than one record type: orders, statements and
         * requests.
         */
        object MedicationResource: ClinicalResource(recordTypes = arrayOf(
                FHIRRecordType.MedicationOrders,
                FHIRRecordType.MedicationStatements,
                FHIRRecordType.MedicationRequests)
        ) {
            override val resourceName = "Medication"
        }

        object LaboratoryResultsResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.LaboratoryResults)) {
            override val resourceName = "LaboratoryResults"
        }

        object AllergyIntoleranceResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.Allergies)) {
            override val resourceName = "AllergyIntolerance"
        }

        object ProceduresResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.Procedures)) {
            override val resourceName = "Procedures"
        }

        object ClinicalVitalsResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.ClinicalVitals)) {
            override val resourceName = "ClinicalVitals"
        }

        object ConditionsResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.Conditions)) {
            override val resourceName = "Conditions"
        }

        object CarePlanResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.CarePlan)) {
            override val resourceName = "CarePlan"
        }

        object ObservationResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.Observation)) {
            override val resourceName = "Observation"
        }

        object GoalResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.Goal)) {
            override val resourceName = "Goal"
        }

        object DocumentReferenceResource: ClinicalResource(recordTypes = arrayOf(FHIRRecordType.DocumentReference)) {
            override val resourceName = "DocumentReference"
        }

        companion object
    }


    sealed class PayerResource(recordTypes: Array<FHIRRecordType>): FHIRResource(recordTypes) {
        /**
         * Same rule as the clinical group, but only payer kinds pass the type check, so a payer
         * kind never equals a clinical one.
         */
        override fun equals(other: Any?): Boolean = other is PayerResource && other.hashCode() == hashCode()

        override fun hashCode(): Int = resourceName.hashCode()

        object ExplanationOfBenefitResource: PayerResource(recordTypes = arrayOf(FHIRRecordType.ExplanationOfBenefit)) {
            override val resourceName = "ExplanationOfBenefit"
        }

        object CoverageResource: PayerResource(recordTypes = arrayOf(FHIRRecordType.Coverage)) {
            override val resourceName = "Coverage"
        }
    }

    /**
     * mHealth measurements shared from connected devices rather than FHIR records.
     */
    sealed class OMHealthResource: DataType() {
        /**
         * Unlike the FHIR groups, this compares the names directly.
         */
        override fun equals(other: Any?): Boolean = other is OMHealthResource && other.resourceName == resourceName

        override fun hashCode(): Int = resourceName.hashCode()

        object HeartRate: OMHealthResource() {
            override val resourceName = "HeartRate"
        }

        object BloodPressure: OMHealthResource() {
            override val resourceName = "BloodPressure"
        }

        object BloodGlucose: OMHealthResource() {
            override val resourceName = "BloodGlucose"
        }
    }

    companion object {
        /**
         * Registers all sixteen objects with their labels. Each label is the group and object name
         * joined by a dot, which differs from resourceName: the label
         * "ClinicalResource.MedicationResource" belongs to the name "Medication". No default
         * subtype is set, so reading an unknown label fails, and a subtype left out here can be
         * neither written nor read.
         */
        private val polymorphicAdapter: PolymorphicJsonAdapterFactory<DataType> = PolymorphicJsonAdapterFactory.of(DataType::class.java, "data_type")
            .withSubtype(ClinicalResource.AllergyIntoleranceResource::class.java, "ClinicalResource.AllergyIntoleranceResource")
            .withSubtype(ClinicalResource.ClinicalVitalsResource::class.java, "ClinicalResource.ClinicalVitalsResource")
            .withSubtype(ClinicalResource.ConditionsResource::class.java, "ClinicalResource.ConditionsResource")
            .withSubtype(ClinicalResource.ImmunizationsResource::class.java, "ClinicalResource.ImmunizationsResource")
            .withSubtype(ClinicalResource.LaboratoryResultsResource::class.java, "ClinicalResource.LaboratoryResultsResource")
            .withSubtype(ClinicalResource.MedicationResource::class.java, "ClinicalResource.MedicationResource")
            .withSubtype(ClinicalResource.ProceduresResource::class.java, "ClinicalResource.ProceduresResource")
            .withSubtype(ClinicalResource.CarePlanResource::class.java, "ClinicalResource.CarePlanResource")
            .withSubtype(ClinicalResource.ObservationResource::class.java, "ClinicalResource.ObservationResource")
            .withSubtype(ClinicalResource.GoalResource::class.java, "ClinicalResource.GoalResource")
            .withSubtype(ClinicalResource.DocumentReferenceResource::class.java, "ClinicalResource.DocumentReferenceResource")
            .withSubtype(PayerResource.CoverageResource::class.java, "PayerResource.CoverageResource")
            .withSubtype(PayerResource.ExplanationOfBenefitResource::class.java, "PayerResource.ExplanationOfBenefitResource")
            .withSubtype(OMHealthResource.HeartRate::class.java, "OMHealthResource.HeartRate")
            .withSubtype(OMHealthResource.BloodPressure::class.java, "OMHealthResource.BloodPressure")
            .withSubtype(OMHealthResource.BloodGlucose::class.java, "OMHealthResource.BloodGlucose")

        /**
         * Every subtype is a Kotlin object, which Moshi does not serialize by reflection. Each one
         * is written as just its label, and reading a label gives back that same object.
         */
        private fun objectAdapter(objectClass: Class<*>): JsonAdapter<DataType> = object : JsonAdapter<DataType>() {
            // The polymorphic adapter has already peeked at the label, so this skips the whole
            // object, label included. It then fetches the singleton through the static INSTANCE
            // field that every Kotlin object declaration exposes.
            override fun fromJson(reader: JsonReader): DataType {
                reader.skipValue()
                return objectClass.getField("INSTANCE").get(null) as DataType
            }

            // Writes an empty object. The polymorphic adapter has already written the label and
            // flattens this object into its own, so the output gains no extra keys.
            override fun toJson(writer: JsonWriter, value: DataType?) {
                writer.beginObject()
                writer.endObject()
            }
        }

        /**
         * Moshi consults this factory for every requested type. Concrete DataType subclasses
         * without qualifier annotations get the singleton adapter. All other types, DataType
         * included, go to the polymorphic factory, which returns null for anything but DataType so
         * that Moshi tries its other factories. The polymorphic adapter's own requests for subtype
         * adapters come back here.
         */
        val adapter: JsonAdapter.Factory = JsonAdapter.Factory { type, annotations, moshi ->
            val rawType = Types.getRawType(type)
            if (annotations.isEmpty() && rawType != DataType::class.java && DataType::class.java.isAssignableFrom(rawType)) {
                objectAdapter(rawType)
            } else {
                polymorphicAdapter.create(type, annotations, moshi)
            }
        }

        /**
         * Member names are the object names, not resourceName. So ("PayerResource",
         * "CoverageResource") gives CoverageResource, while ("ClinicalResource", "Medication")
         * throws UnknownDataType, as does any unknown group.
         */
        fun resolve(namespace: String, name: String): DataType {
            return when (namespace) {
                "ClinicalResource" -> {
                    when (name) {
                        "ImmunizationsResource" -> ClinicalResource.ImmunizationsResource
                        "MedicationResource" -> ClinicalResource.MedicationResource
                        "AllergyIntoleranceResource" -> ClinicalResource.AllergyIntoleranceResource
                        "ProceduresResource" -> ClinicalResource.ProceduresResource
                        "ClinicalVitalsResource" -> ClinicalResource.ClinicalVitalsResource
                        "ConditionsResource" -> ClinicalResource.ConditionsResource
                        "LaboratoryResultsResource" -> ClinicalResource.LaboratoryResultsResource
                        "CarePlanResource" -> ClinicalResource.CarePlanResource
                        "ObservationResource" -> ClinicalResource.ObservationResource
                        "GoalResource" -> ClinicalResource.GoalResource
                        "DocumentReferenceResource" -> ClinicalResource.DocumentReferenceResource
                        else -> throw InterappException.UnknownDataType(namespace, name)
                    }
                }
                "PayerResource" -> {
                    when (name) {
                        "ExplanationOfBenefitResource" -> PayerResource.ExplanationOfBenefitResource
                        "CoverageResource" -> PayerResource.CoverageResource
                        else -> throw InterappException.UnknownDataType(namespace, name)
                    }
                }
                "OMHealthResource" -> {
                    when (name) {
                        "HeartRate" -> OMHealthResource.HeartRate
                        "BloodPressure" -> OMHealthResource.BloodPressure
                        "BloodGlucose" -> OMHealthResource.BloodGlucose
                        else -> throw InterappException.UnknownDataType(namespace, name)
                    }
                }
                else -> throw InterappException.UnknownDataType(namespace, name)
            }
        }
        /**
         * {"data_type":"OMHealthResource.BloodGlucose"} gives BloodGlucose. The polymorphic
         * adapter is null-safe, so a JSON null returns null, and an unknown label throws a Moshi
         * JsonDataException.
         */
        fun fromJson(jsonString: String): DataType? {
            val moshi = Moshi.Builder().add(adapter).build()
            val jsonAdapter = moshi.adapter(DataType::class.java)
            return jsonAdapter.fromJson(jsonString)
        }
    }
}
