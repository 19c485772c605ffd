/*
 * Implements the configuration interface without adding any members.
 */
package org.bralaren.commonhealth.commontrust.fhir

class DefaultDataSourceGatewayConfigurationDataSource() : DataSourceGatewayConfigurationDataSource {}
