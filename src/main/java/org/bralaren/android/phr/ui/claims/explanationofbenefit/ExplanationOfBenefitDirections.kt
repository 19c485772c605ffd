/*
 * Gives the navigation action from the explanation-of-benefit screen to its payment detail,
 * carrying the payment id.
 */
package org.bralaren.android.phr.ui.claims.explanationofbenefit

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Navigation from ExplanationOfBenefitFragment to the payment detail of its record.
 */
object ExplanationOfBenefitDirections {

    fun paymentDetail(paymentId: String): NavDirections = PaymentDetail(paymentId)

    private data class PaymentDetail(val paymentId: String) : NavDirections {
        override val actionId: Int get() = R.id.explanation_of_benefit_to_payment_detail

        // A new Bundle is built on each read, holding paymentId under the key that
        // PaymentDetailFragmentArgs.fromBundle requires.
        override val arguments: Bundle get() = Bundle().apply { putString("paymentId", paymentId) }
    }
}
