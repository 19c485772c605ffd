package org.bralaren.commonhealth.commontrust.fhir.util
