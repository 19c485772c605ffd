/*
 * Defines the identity each Open mHealth body declares, from which createSchemaId builds a header
 * SchemaId.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

/**
 * To add a new Open mHealth Schema, be sure to follow the requirements for each Schema class. Such as extending this class
 * with a namespace, name, and version.
 */
interface OpenMHealthSchema {

    val namespace: String

    val name: String
    
    val version: String

    /**
     * Passes namespace, name and version in that positional order.
     */
    fun createSchemaId() =  OpenMHealthHeaderSchema.SchemaId(
        namespace,
        name,
        version
    )
}
