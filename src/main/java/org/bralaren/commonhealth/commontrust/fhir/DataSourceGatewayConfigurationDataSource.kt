/*
 * Declares an interface with no members, usable only as a type.
 */
package org.bralaren.commonhealth.commontrust.fhir

interface DataSourceGatewayConfigurationDataSource {

}
