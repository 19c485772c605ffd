/*
 * Supplies an iHealth MHealthResourceValidator that adds no members of its own.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import org.bralaren.android.phr.data.mhealth.datastore.MHealthResourceValidator

class IHealthShimResourceValidator : MHealthResourceValidator
