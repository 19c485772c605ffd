package org.bralaren.android.phr.data.dataprovider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Config parameters that enable deviations from the standard in data provider implementations.
 *
 * ==== BREAKING CHANGE IMPLICATIONS =====
 * When making changes to this data class,
 * please also obtain json data for the supported sites to ensure parsing requirements are met.
 * ======
 */
@Serializable
data class DataProviderConformanceDeviations(
    /**
     * If an FHIR authorization server does not return an authorization endpoint [URI] but the FHIR
     * security API directs the implementer to determine the [URI] through other,
     * non-standardized, means, pass through the [URI] to use when authorizing
     * with the authorization server in this field.
     */
    @SerialName("sof_auth_uri_override")
    val authUriOverride: String? = null,

    /**
     * If an FHIR authorization server does not return a token endpoint [URI] but the FHIR
     * security API directs the implementer to determine the [URI] through other,
     * non-standardized, means, pass through the [URI] to use when authorizing
     * with the authorization server in this field.
     */
    @SerialName("sof_token_uri_override")
    val tokenUriOverride: String? = null,

    /**
     * Some authorization servers have ill-defined boundaries between their authorization and
     * FHIR servers. These servers sometimes require the audience field to be set to the URI of
     * the authorization server.
     * NOTE: most servers may not require setting the audience URL manually.
     */
    @SerialName("sof_aud_override")
    val audOverride: String? = null,

    /**
     * Overrides the health wallet base [URI] used for obtaining health cards.
     */
    @SerialName("health_wallet_base_uri_override")
    val healthWalletBaseUriOverride: String? = null,

    /**
     * List all the necessary response types.
     *
     * Some authorization servers require using different response type, which result in differences
     * in the return query parameters. Please override this with the appropriate response type.
     * Example: "code id_token".
     *
     */
    @SerialName("sof_response_types_override")
    val responseTypesOverride: String? = null,

    /**
     * Set to be "form_post" on some EHR sites that support this response mode.
     */
    @SerialName("sof_response_mode_override")
    val responseModeOverride: String? = null,

    /**
     * The string to be used for the "Accept" header when making requests to FHIR resources
     * from the FHIR server.
     */
    @SerialName("fhir_client_accept_header_override")
    val fhirClientAcceptHeaderOverride: String? = null,

    /**
     * An optional map to allow passing additional headers to include on smart configuration
     * requests.
     */
    @SerialName("smart_configuration_request_headers")
    val smartConfigurationRequestRequestHeaders: Map<String, String>? = null,

    /**
     * Sets timeout for socket communications
     */
    @SerialName("socket_timeout_override")
    val socketTimeoutOverride: Int? = null,

    /**
     * Instructs SDK to not exit when we cannot obtain a list of supported resources
     * for requests against the FHIR Security API
     */
    @SerialName("ignore_exception_when_getting_supported_resources")
    val ignoreExceptionWhenGettingSupportedResources: Boolean? = null,

    /**
     * Instructs the SDK to disable FHIR client validation of the FHIR server return data
     */
    @SerialName("disable_fhir_client_server_validation")
    val disableFhirClientServerValidation: Boolean? = null,

    /**
     * Instructs the SDK to disable PKCE for requests against the Authorization Server
     */
    @SerialName("disable_pkce")
    val disablePkce: Boolean? = null,

    /**
     * Instructs the SDK to use the alternate authorization flow, typically defined
     * as having the client OpenID values present in the post URL-encoded form fields
     * rather than the HTTP Basic Auth header
     */
    @SerialName("requires_client_auth_in_post_body")
    val requiresClientAuthInPostBody: Boolean? = null,

    /**
     * Instructs the SDK to not validate the presence of the patient object type for sites that
     * obscure/hide patient information until certain scopes (e.g., consent related scopes) are
     * obtained.
     */
    @SerialName("allow_missing_patient_resource")
    val allowsMissingPatientResource: Boolean? = null,

    /**
     * Instructs the SDK, for auth servers that do not like the patient CRUD read method, to use
     * another standard method to find the patient object
     */
    @SerialName("allow_missing_patient_context")
    val allowsMissingPatientContext: Boolean? = null,

    /**
     * Instructs the SDK to pursue an alternate path to obtaining the patient object type.
     * The patient object is linked to from another object and may be a [CareTeam] by passing it an
     * "include" parameter in the FHIR API request.
     */
    @SerialName("should_fetch_linked_patient_resources")
    val shouldFetchLinkedPatientResources: Boolean? = null,

    /**
     * Instructs the SDK to pursue an alternate path to obtaining the patient object type:
     * obtain a bundle object of all information to obtain the patient,
     * i.e., /Patient/[id]/$everything, instead of the patient resource.
     */
    @SerialName("should_fetch_patient_bundle_instead_of_resource")
    val shouldFetchPatientBundleInsteadOfResource: Boolean? = null,

    /**
     *  Instructs the SDK to use the HTTP service to post the health cards issue request.
     */
    @SerialName("use_http_service_for_health_cards_issue_request")
    val useHttpServiceForHealthCardsIssueRequest: Boolean? = null,

    /**
     * Instructs the SDK to use `_include` for retrieving patient `CarePlan` objects and the
     * "careteam" category rather than including the `_include=Get CareTeam from CarePlan:CarePlan:CareTeam`
     * parameter that some sandboxes do not support
     */
    @SerialName("use_include_patient_parameter")
    val useIncludePatientParameter: Boolean? = null,

    /**
     * Instructs the SDK to throw an error rather than processing with a configuration setup
     * for EHR and backend components that are not ready (e.g., a site where a patient resource
     * is present but does not support clinical data access)
     */
    @SerialName("patient_unsupported")
    val patientUnsupported: Boolean? = null,

    /**
     * Instructs the SDK to replace the search codes for the CarePlan resource.
     */
    @SerialName("careplan_search_codes_override")
    val carePlanCategorySearchCodes: String? = null,

    /**
     * Instructs the SDK to add include param values that will be used in FHIR requests.
     * Syntax should follow the _include parameter expectations from the FHIR specification
     */
    @SerialName("add_include_param")
    val includeParamValue: String? = null,

    /**
     * Instructs the SDK to add revinclude param values that will be used in FHIR requests.
     * Syntax should follow the _revinclude parameter expectations from the FHIR specification
     */
    @SerialName("add_revinclude_param")
    val revIncludeParamValue: String? = null,

    /**
     * Instructs the SDK to turn off Provenance calls and creates
     */
    @SerialName("disable_provenance")
    val disableProvenance: Boolean? = null,

    /**
     * Opt-in flag for sites requiring nonce param for oauth flow calls.
     * True makes us use nonce in authorize oauth call.
     */
    @SerialName("include_nonce_in_authorize")
    val includeNonceInAuthorize: Boolean? = null,

    /**
     * Allows adding additional custom parameters to the authorize request
     * Do not add parameters that will determine urls or used in Oauth logic
     */
    @SerialName("custom_parameters_authorize_request")
    val customParametersAuthorizeRequest: Map<String, String>? = null,

    /**
     * Allows adding additional custom parameters to the all api request
     * Do not add parameters that will determine urls or used in Oauth logic
     */
    @SerialName("custom_parameters_resource_request")
    val customParametersResourcesRequest: Map<String, String>? = null

)
