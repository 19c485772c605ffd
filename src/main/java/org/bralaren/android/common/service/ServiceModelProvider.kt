package org.bralaren.android.common.service

class ServiceModelProvider {
    /**
     * Declares no members; it only marks factory types.
     */
    interface Factory
}
