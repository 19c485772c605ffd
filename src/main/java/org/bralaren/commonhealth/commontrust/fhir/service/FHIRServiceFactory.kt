package org.bralaren.commonhealth.commontrust.fhir.service

interface FHIRServiceFactory
