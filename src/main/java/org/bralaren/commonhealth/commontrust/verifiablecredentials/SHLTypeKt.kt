/*
 * Converts each SHL type to its matching interapp health card type. The exhaustive when needs a
 * new branch for every added constant.
 */
@file:JvmName("SHLTypeKt")

package org.bralaren.commonhealth.commontrust.verifiablecredentials

import org.bralaren.android.common.interapp.dataquery.cardtypes.InterappHealthCardType

fun SHLType.toInterappHealthCardType() = when (this) {
    SHLType.IPS -> InterappHealthCardType.SHL_IPS
    SHLType.PAYER -> InterappHealthCardType.SHL_PAYER
}
