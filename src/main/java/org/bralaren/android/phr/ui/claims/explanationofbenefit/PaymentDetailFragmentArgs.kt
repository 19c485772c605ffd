/*
 * Rebuilds EobPaymentDetailFragment's typed arguments from a navigation Bundle, and requires a
 * non-null paymentId string.
 */
package org.bralaren.android.phr.ui.claims.explanationofbenefit

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of EobPaymentDetailFragment: the paymentId string argument it is opened with.
 */
data class PaymentDetailFragmentArgs(val paymentId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PaymentDetailFragmentArgs {
            bundle.setClassLoader(PaymentDetailFragmentArgs::class.java.classLoader)
            // An absent key and a null value throw IllegalArgumentException with different
            // messages.
            if (!bundle.containsKey("paymentId")) {
                throw IllegalArgumentException("Required argument \"paymentId\" is missing and does not have an android:defaultValue")
            }
            val paymentId = bundle.getString("paymentId")
                ?: throw IllegalArgumentException("Argument \"paymentId\" is marked as non-null but was passed a null value.")
            return PaymentDetailFragmentArgs(paymentId)
        }
    }
}
