package org.bralaren.android.common.service

class ServiceModelProvider {
    /**
     * Builds the ServiceModel a request handler or service asks for by class.
     */
    interface Factory {
        fun <T : ServiceModel?> createServiceModel(modelClass: Class<T>): T
    }
}
